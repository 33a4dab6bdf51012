/*
 * Keeps static, weakly held references to the current activity and its decor FrameLayout, and the
 * last window insets seen. The first getContext call caches whichever activity is on top. It then
 * finds the Application and registers an ActivityLifecycleTracker there. From then on, each
 * created or resumed activity reaches initActivityContext through ActivityChangeListener and
 * overwrites all three statics. getRootFrameLayout only reads what initActivityContext stored, so
 * it returns null until getContext or initActivityContext has run. The registered tracker lives in
 * ActivityLifecycleTracker.instance, a static shared with that class.
 */
package com.kongzue.dialogx.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import lifecycle.ActivityLifecycleTracker;

public abstract class BaseDialog {

    /**
     * Only API 23 and later write this; it starts null.
     */
    public static WindowInsets windowInsets;

    /**
     * A null value means setup has not run, and getContext registers the tracker only then. The
     * reference is weak so a finished activity can still be collected.
     */
    public static WeakReference<Activity> activityWeakReference;

    /**
     * initActivityContext always sets this together with activityWeakReference, from the same
     * activity.
     */
    public static WeakReference<FrameLayout> rootFrameLayout;

    /**
     * Returns the cached activity if there is one; otherwise caches the top activity, finds the
     * Application and registers a new lifecycle tracker. The result may be null.
     */
    public static Context getContext() {
        // Once any activity is cached, later calls take the else branch and never register again,
        // even after the reference is cleared.
        if (activityWeakReference == null) {
            Activity topActivity = ActivityLifecycleTracker.getTopActivity();
            // instanceof also filters out null, which getTopActivity returns before any activity
            // has been recorded.
            if (topActivity instanceof Activity) {
                initActivityContext(topActivity);
            }
            // The listener is created even when no Application turns up, in which case it is never
            // registered.
            ActivityChangeListener listener = new ActivityChangeListener();
            Application context = null;
            if (topActivity != null) {
                context = (Application) topActivity.getApplicationContext();
            } else {
                // With no activity, the Application is looked up by reflection; if both lookups
                // fail, context stays null and only a log entry is written.
                try {
                    // Both reflective lookups call a static method, so the receiver passed to
                    // invoke is null.
                    Class activityThread = Class.forName("android.app.ActivityThread");
                    Method method = activityThread.getMethod("currentApplication");
                    context = (Application) method.invoke(null, (Object[]) null);
                } catch (Exception e) {
                    // fall back to AppGlobals when ActivityThread is not reachable
                    try {
                        Class appGlobals = Class.forName("android.app.AppGlobals");
                        Method method = appGlobals.getMethod("getInitialApplication");
                        context = (Application) method.invoke(null, (Object[]) null);
                    } catch (Exception e1) {
                        // class not found (with reflect) / method not found / illegal access / invocation target
                        Log.e(">>>", "DialogX.init: 初始化异常，请确保init方法内传入的Context是有效的。");
                    }
                }
            }
            if (context == null) {
                Log.e(">>>", "DialogX 未初始化。\n" +
                        "请检查是否在启动对话框前进行初始化操作，使用以下代码进行初始化：\n" +
                        "DialogX.init(context);\n" +
                        "\n" +
                        "另外建议您前往查看 DialogX 的文档进行使用：https://github.com/kongzue/DialogX");
            } else {
                // The previous tracker is unregistered first so only one set of callbacks stays
                // registered.
                if (ActivityLifecycleTracker.instance != null) {
                    context.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker.instance);
                }
                // The new tracker is stored in the shared static so a later registration can find
                // and unregister it.
                ActivityLifecycleTracker.instance = new ActivityLifecycleTracker(listener);
                // Registration does not replay the current activity; that one was cached directly
                // above.
                context.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.instance);
            }

            // activityWeakReference is still null when no top activity was found, so the tracker is
            // asked again.
            if (activityWeakReference == null) {
                return ActivityLifecycleTracker.getTopActivity();
            } else {
                return activityWeakReference.get();
            }
        } else {
            // The weak reference may already be cleared, so this can return null.
            return activityWeakReference.get();
        }
    }

    /**
     * Logs and returns null when initActivityContext() has never run; a cleared reference also
     * yields null.
     */
    public static FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            Log.e(">>>", "DialogX 未初始化。\n" +
                    "请检查是否在启动对话框前进行初始化操作，使用以下代码进行初始化：\n" +
                    "DialogX.init(context);\n" +
                    "\n" +
                    "另外建议您前往查看 DialogX 的文档进行使用：https://github.com/kongzue/DialogX");
            return null;
        }
        return rootFrameLayout.get();
    }

    /**
     * getContext calls this directly, and ActivityChangeListener calls it on every create and
     * resume, so the last such activity wins.
     */
    public static void initActivityContext(Activity activity) {
        try {
            activityWeakReference = new WeakReference<>(activity);
            // If the decor view is not a FrameLayout, the cast fails into the catch below, with
            // activityWeakReference already updated.
            rootFrameLayout = new WeakReference<>((FrameLayout) activity.getWindow().getDecorView());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Root insets exist only from API 23 and are null before the view is attached; the
                // previous insets are kept then.
                WindowInsets windowInsets = rootFrameLayout.get().getRootWindowInsets();
                if (windowInsets != null) {
                    BaseDialog.windowInsets = windowInsets;
                }
            }
        } catch (Exception e) {
            // Callers get no signal of failure; they only see the statics in whatever state the
            // exception left them.
            e.printStackTrace();
            Log.e(">>>", "DialogX.init: 初始化异常，找不到Activity的根布局");
        }
    }

}
