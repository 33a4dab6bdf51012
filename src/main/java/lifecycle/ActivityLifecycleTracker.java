/*
 * Application callbacks record the front activity in one static weak reference, shared by every
 * tracker and readable without an instance. Only create and resume move the record, and only
 * destroying the recorded activity clears it. BaseDialog registers one tracker and keeps it in
 * instance.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Records the activity that was created or resumed last as the top activity and tells the listener.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * BaseDialog.getContext assigns this, so it can unregister the previous tracker before adding
     * a new one.
     */
    public static ActivityLifecycleTracker instance;

    /**
     * This is static, so it survives replacing the tracker. It is weak, so a destroyed activity
     * can be collected.
     */
    private static WeakReference<Activity> topActivity;

    public interface Listener {
        void onActivityChanged(Activity activity);
    }

    private final Listener listener;

    public ActivityLifecycleTracker(Listener listener) {
        this.listener = listener;
    }

    /**
     * Null when no activity was recorded, or when the recorded one was destroyed.
     */
    public static Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    /**
     * The reference is updated before the listener runs, so the listener sees the new activity
     * from getTopActivity.
     */
    private void setTop(Activity activity) {
        topActivity = new WeakReference<>(activity);
        listener.onActivityChanged(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTop(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTop(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The comparison is by identity: destroying an activity in the background leaves the front
        // one recorded.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }

    /**
     * Started, paused, stopped and state-saving never move the record; a paused activity stays on
     * top until another one is created or resumed.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
