/*
 * Relays activity lifecycle callbacks from the Application to one optional listener and keeps the
 * shared ActivityTracker's foreground flags current. Pausing an activity sets paused, drops any
 * pending check and posts a new PauseCheckTask on the tracker's handler one second later. Resuming
 * within that second clears paused, sets resumed and removes the check before it can run. The
 * listener field is package-private and is assigned after construction, so callbacks that arrive
 * before then only touch the tracker.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welvelix.common.tracker.ActivityTracker;
import com.welvelix.common.util.ActivityUtils;

public final class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until the owner assigns it, so every forwarding method checks for null first.
     */
    ActivityLifecycleDispatcher.ActivityLifecycleListener listener;
    private ActivityTracker tracker = ActivityTracker.getInstance();

    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (this.listener != null) {
            this.listener.onCreate(activity, savedInstanceState);
        }

    }

    public final void onActivityStarted(Activity activity) {
        if (this.listener != null) {
            this.listener.onStart(activity);
        }

    }

    public final void onActivityResumed(Activity activity) {
        this.tracker.paused = false;
        this.tracker.resumed = true;
        if (this.tracker.pendingTask != null) {
            // Cancels the delayed check posted by the previous pause, so a quick switch between
            // activities keeps that check from running.
            this.tracker.handler.removeCallbacks(this.tracker.pendingTask);
        }

        if (this.listener != null) {
            this.listener.onResume(activity);
        }

    }

    public final void onActivityPaused(Activity activity) {
        this.tracker.paused = true;
        if (this.tracker.pendingTask != null) {
            this.tracker.handler.removeCallbacks(this.tracker.pendingTask);
        }

        // Computed now and passed into the task, so the task works from the state at pause time
        // rather than one second later.
        boolean notTopActivity = !ActivityUtils.isTopActivity(activity);
        Class activeClass = activity.getClass();
        // Any earlier task was removed just above, so at most one delayed check is pending;
        // storing it in pendingTask lets the next resume or pause cancel it.
        this.tracker.handler.postDelayed((this.tracker.pendingTask = new ActivityTracker.PauseCheckTask(this.tracker, activeClass, notTopActivity)), 1000L);
        if (this.listener != null) {
            this.listener.onPause(activity);
        }

    }

    public final void onActivityStopped(Activity activity) {
        if (this.listener != null) {
            this.listener.onStop(activity);
        }

    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public final void onActivityDestroyed(Activity activity) {
    }

    public interface ActivityLifecycleListener {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);
    }
}
