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

public abstract class b_2 {

    public static WindowInsets c;

    public static WeakReference<Activity> b;

    public static WeakReference<FrameLayout> a;

    /**
     * Returns the cached activity if there is one; otherwise caches the top activity, finds the
     * Application and registers a new lifecycle tracker. The result may be null.
     */
    public static Context a() {
        if (b == null) {
            Activity application = ActivityLifecycleTracker.getTopActivity();
            if (application instanceof Activity) {
                c(application);
            }
            a_2 listerner = new a_2();
            Application context = null;
            if (application != null) {
                context = (Application) application.getApplicationContext();
            } else {
                // With no activity, the Application is looked up by reflection; if both lookups
                // fail, context stays null and only a log entry is written.
                try {
                    Class activityThread = Class.forName("android.app.ActivityThread");
                    Method method = activityThread.getMethod("currentApplication");
                    context = (Application) method.invoke(null, (Object[]) null);
                } catch (Exception e) {
                    // fall back to AppGlobals when ActivityThread is not reachable
                    try {
                        Class activityThread = Class.forName("android.app.AppGlobals");
                        Method method = activityThread.getMethod("getInitialApplication");
                        context = (Application) method.invoke(null, (Object[]) null);
                    } catch (Exception e1) {
                        // class not found (with reflect) / method not found / illegal access / invocation target
                        Log.e(">>>", "DialogX.init: 初始化异常，请确保init方法内传入的Context是有效的。".toString());
                    }
                }
            }
            if (context == null) {
                Log.e(">>>", ("DialogX 未初始化。\n" +
                        "请检查是否在启动对话框前进行初始化操作，使用以下代码进行初始化：\n" +
                        "DialogX.init(context);\n" +
                        "\n" +
                        "另外建议您前往查看 DialogX 的文档进行使用：https://github.com/kongzue/DialogX").toString());
            } else {
                // The previous tracker is unregistered first so only one set of callbacks stays
                // registered.
                if (ActivityLifecycleTracker.instance != null) {
                    context.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker.instance);
                }
                ActivityLifecycleTracker.instance = new ActivityLifecycleTracker(listerner);
                context.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.instance);
            }

            // b is still null when no top activity was found, so the tracker is asked again.
            if (b == null) {
                return ActivityLifecycleTracker.getTopActivity();
            } else {
                return b.get();
            }
        } else {
            // The weak reference may already be cleared, so this can return null.
            return b.get();
        }
    }

    /**
     * Logs and returns null when c() has never run; a cleared reference also yields null.
     */
    public static FrameLayout b() {
        if (a == null) {
            Log.e(">>>", ("DialogX 未初始化。\n" +
                    "请检查是否在启动对话框前进行初始化操作，使用以下代码进行初始化：\n" +
                    "DialogX.init(context);\n" +
                    "\n" +
                    "另外建议您前往查看 DialogX 的文档进行使用：https://github.com/kongzue/DialogX").toString());
            return null;
        }
        return a.get();
    }

    public static void c(Activity activity) {
        try {
            Thread thread = Thread.currentThread();
            WeakReference<Thread> mainThread = new WeakReference<>(thread);
            b = new WeakReference<>(activity);
            // If the decor view is not a FrameLayout, the cast fails into the catch below, with b
            // already updated.
            a = new WeakReference<>((FrameLayout) activity.getWindow().getDecorView());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Root insets exist only from API 23 and are null before the view is attached; the
                // previous insets are kept then.
                WindowInsets windowInsets = a.get().getRootWindowInsets();
                if (windowInsets != null) {
                    b_2.c = windowInsets;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(">>>", "DialogX.init: 初始化异常，找不到Activity的根布局".toString());
        }
    }

}
