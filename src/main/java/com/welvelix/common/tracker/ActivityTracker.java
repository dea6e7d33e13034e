package com.welvelix.common.tracker;

import android.os.Handler;
import android.os.Looper;

import com.welvelix.common.ThLogger;

/**
 * Tracks whether the app is in the foreground. A pause posts a check one second later; a resume
 * in that time cancels it, so moving between the app's own screens does not count as leaving.
 */
public final class ActivityTracker {
    private static final ThLogger logger = ThLogger.create(ActivityTracker.class.getSimpleName());
    private static volatile ActivityTracker instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;
    public boolean paused = true;
    public boolean resumed = false;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Runs one second after an activity pauses, unless another activity resumed meanwhile.
     */
    public static final class PauseCheckTask implements Runnable {
        private final ActivityTracker tracker;
        private final Class<?> pausedActivityClass;
        private final boolean notTopActivity;

        public PauseCheckTask(ActivityTracker tracker, Class<?> pausedActivityClass, boolean notTopActivity) {
            this.tracker = tracker;
            this.pausedActivityClass = pausedActivityClass;
            this.notTopActivity = notTopActivity;
        }

        @Override
        public void run() {
            tracker.pendingTask = null;
            if (tracker.paused && tracker.resumed) {
                // Still paused a second later: the app went to the background.
                tracker.resumed = false;
                logger.logDebug("App went to background from " + pausedActivityClass.getName()
                        + (notTopActivity ? " (not the top activity)" : ""));
            }
        }
    }
}
