/*
 * Hibernates a list of package names on a new background thread. The thread posts a start with the
 * count, then handles each package: it hibernates it through HibernateHelper, posts its name and
 * pauses. At the end it posts the number hibernated. Each listener call goes through
 * mainHandler.post, so listeners run on the main thread in the order posted. cancel sets a
 * volatile flag; the worker checks it before each package, and the finish callback checks it
 * before reporting.
 */
package com.alsato.boost.batterysaver.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.batterysaver.helper.HibernateHelper;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Hibernates a list of apps one after the other, a short pause apart so each step can be shown,
 * and reports start, each app and the end on the main thread.
 */
public class HibernateAppsController {
    private static final ThLogger logger = ThLogger.forClass(HibernateAppsController.class);
    /**
     * Milliseconds the worker sleeps after each app, so n apps take at least n times this; 10 apps
     * take at least 3 seconds.
     */
    private static final long STEP_INTERVAL = 300L;

    public interface Listener {
        void onHibernateStart(int count);

        void onAppHibernated(String packageName);

        void onHibernateFinished(int hibernatedCount);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel writes it on the caller's thread, while the worker thread and the
     * posted finish runnable read it.
     */
    private volatile boolean cancelled;

    public HibernateAppsController(Context context) {
        this.context = context.getApplicationContext();
    }

    public final void hibernate(List<String> packageNames, final Listener listener) {
        // A copy, so changes the caller makes to its list after this call do not reach the worker.
        final List<String> apps = new ArrayList<>(packageNames);
        // Reset on each call, so a controller that was cancelled can be run again.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                postStart(listener, apps.size());
                int hibernated = 0;
                for (String packageName : apps) {
                    // A cancelled run returns without posting a finish.
                    if (cancelled) {
                        logger.logDebug("Hibernation cancelled");
                        return;
                    }
                    HibernateHelper.hibernate(context, packageName);
                    hibernated++;
                    postApp(listener, packageName);
                    try {
                        Thread.sleep(STEP_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts this pause short; the loop goes on with the next
                        // app.
                        logger.logThrowable(e);
                    }
                }
                postFinished(listener, hibernated);
            }
        }).start();
    }

    public final void cancel() {
        cancelled = true;
    }

    private void postStart(final Listener listener, final int count) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHibernateStart(count);
            }
        });
    }

    private void postApp(final Listener listener, final String packageName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAppHibernated(packageName);
            }
        });
    }

    private void postFinished(final Listener listener, final int hibernatedCount) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because cancel can come after the worker
                // posted the finish but before it runs.
                if (!cancelled) {
                    listener.onHibernateFinished(hibernatedCount);
                }
            }
        });
    }
}
