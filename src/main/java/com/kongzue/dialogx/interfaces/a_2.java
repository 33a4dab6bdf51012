package com.kongzue.dialogx.interfaces;

import android.app.Activity;

import lifecycle.ActivityLifecycleTracker;

/**
 * Listener given to the lifecycle tracker that b_2.a() registers.
 */
public final class a_2 implements ActivityLifecycleTracker.Listener {
    @Override
    public void onActivityChanged(Activity activity) {
        b_2.c(activity);
    }
}
