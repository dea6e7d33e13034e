/*
 * Base Application that sets up shared context and handler state at start, gives WebView a
 * per-process data directory on Android 9 and later, and registers an ActivityLifecycleDispatcher
 * whose listener is the inner lifecycleListener. On create and start events that listener
 * initialises the CallbackRegistry, calls each registered ActivityCallback, logs the activity
 * class name and then forwards to userListener. On resume, pause and stop it logs and forwards.
 * userListener is null after onCreate, and forwarding to it runs only when it is non-null.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.webkit.WebView;

import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.callback.listener.ActivityCallback;
import com.welvelix.common.util.ContextUtils;

import java.util.Iterator;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * ensureInitialized runs before the callback list is read on every event. Registry callbacks
     * run before the debug log and before userListener, so ActivityCallback implementations see
     * each create and start first.
     */
    private final ActivityLifecycleDispatcher.ActivityLifecycleListener lifecycleListener = new ActivityLifecycleDispatcher.ActivityLifecycleListener() {
        public final void onCreate(Activity activity, Bundle bundle) {
            CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
            callbackRegistry.ensureInitialized();
            Iterator iterator = callbackRegistry.callbacks.iterator();

            while (iterator.hasNext()) {
                ActivityCallback callback = (ActivityCallback) iterator.next();
                callback.onCreate(activity);
            }

            CallbackRegistry.logger.logDebug("activityCreate, activity: " + activity.getClass().getName());
            if (BaseApplication.this.userListener != null) {
                BaseApplication.this.userListener.onCreate(activity, bundle);
            }

        }

        public final void onStart(Activity activity) {
            CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
            callbackRegistry.ensureInitialized();
            Iterator iterator = callbackRegistry.callbacks.iterator();

            while (iterator.hasNext()) {
                ActivityCallback callback = (ActivityCallback) iterator.next();
                callback.onStart(activity);
            }

            CallbackRegistry.logger.logDebug("activityStart, activity: " + activity.getClass().getName());
            if (BaseApplication.this.userListener != null) {
                BaseApplication.this.userListener.onStart(activity);
            }

        }

        public final void onResume(Activity activity) {
            CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
            callbackRegistry.ensureInitialized();
            Iterator iterator = callbackRegistry.callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next();
            }

            CallbackRegistry.logger.logDebug("activityResume, activity: " + activity.getClass().getName());
            if (BaseApplication.this.userListener != null) {
                BaseApplication.this.userListener.onResume(activity);
            }

        }

        public final void onPause(Activity activity) {
            CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
            callbackRegistry.ensureInitialized();
            Iterator iterator = callbackRegistry.callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next();
            }

            CallbackRegistry.logger.logDebug("activityPause, activity: " + activity.getClass().getName());
            if (BaseApplication.this.userListener != null) {
                BaseApplication.this.userListener.onPause(activity);
            }

        }

        public final void onStop(Activity activity) {
            CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
            callbackRegistry.ensureInitialized();
            Iterator iterator = callbackRegistry.callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next();
            }

            CallbackRegistry.logger.logDebug("activityStop, activity: " + activity.getClass().getName());
            if (BaseApplication.this.userListener != null) {
                BaseApplication.this.userListener.onStop(activity);
            }

        }
    };
    private ActivityLifecycleDispatcher.ActivityLifecycleListener userListener;

    protected void attachBaseContext(Context base) {
        // Whatever wrapContext returns is handed to the superclass, so it becomes the
        // Application's base context for resources and system services.
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    public void onCreate() {
        super.onCreate();
        // The static application context and main-thread Handler are set first so that later setup
        // and other code reading ThreadUtil can use them; new Handler() binds to the main looper
        // because Application.onCreate runs on the main thread.
        ThreadUtil.appContext = this;
        ThreadUtil.mainHandler = new Handler();
        ContextUtils.init(this);
        // From Android 9 a WebView data directory cannot be shared between processes of one app.
        // Every process whose name differs from the package name therefore gets its own name as a
        // suffix, e.g. process "a.b:remote" of package "a.b" uses the suffix "a.b:remote".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = readProcessName(this);
            String packageName = this.getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // A VmPolicy built with no detections replaces any previous one, so no VM policy
        // violations are reported.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.userListener = null;
        // The listener is attached before registration, so even the first activity callback
        // reaches it.
        ActivityLifecycleDispatcher lifecycleDispatcher = new ActivityLifecycleDispatcher();
        lifecycleDispatcher.listener = this.lifecycleListener;
        this.registerActivityLifecycleCallbacks(lifecycleDispatcher);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the same initialisation as onCreate, now with the configuration that has just
        // changed.
        ContextUtils.init(this);
    }

    /**
     * Finds this process's name by walking the running app processes until one's pid equals myPid.
     * Returns null when the ActivityManager is unavailable or no entry matches.
     */
    private static String readProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        } else {
            List runningAppProcesses = manager.getRunningAppProcesses();
            Iterator iterator = runningAppProcesses.iterator();

            ActivityManager.RunningAppProcessInfo appProcess;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                appProcess = (ActivityManager.RunningAppProcessInfo) iterator.next();
            } while (appProcess.pid != android.os.Process.myPid());

            return appProcess.processName;
        }
    }
}
