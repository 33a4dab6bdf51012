package com.kongzue.dialogx.interfaces;

import lifecycle.ActivityLifecycleTracker;

/**
 * Listener given to the lifecycle tracker that b_2.a() registers.
 */
public final class a_2 implements ActivityLifecycleTracker.Listener {
}
