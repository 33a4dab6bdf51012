/*
 * Passes each activity the tracker reports to BaseDialog.initActivityContext, so the dialog
 * statics always follow the front activity.
 */
package com.kongzue.dialogx.interfaces;

import android.app.Activity;

import lifecycle.ActivityLifecycleTracker;

/**
 * Listener given to the lifecycle tracker that BaseDialog.getContext() registers.
 */
public final class ActivityChangeListener implements ActivityLifecycleTracker.Listener {
    @Override
    public void onActivityChanged(Activity activity) {
        BaseDialog.initActivityContext(activity);
    }
}
