/*
 * Each cleanMemory call runs one boost. The view starts its animation at once, while CleanTask
 * stops the apps on a pool thread and stores the boost time and freed size in BoostHistory. Back
 * on the main thread, CleanTask passes the freed byte count to the view through its Listener.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.phoneboost.BoostHistory;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.util.Collection;

/**
 * Starts the boosting animation, stops the chosen apps off the main thread, records the boost and
 * hands the freed size to the screen.
 */
public class CleanMemoryPresenter extends BaseMvpPresenter<CleanMemoryContract.View> implements CleanMemoryContract.Presenter {

    private static final ThLogger logger = ThLogger.forClass(CleanMemoryPresenter.class);

    private CleanTask cleanTask;

    @Override
    public final void cleanMemory(Collection<RunningApp> apps) {
        // Without a view there is no context to start the task with and nothing to animate, so the
        // call does nothing.
        if (view == null) {
            return;
        }
        view.onBoostingStart();
        cleanTask = new CleanTask(view.getContext(), apps);
        cleanTask.listener = new CleanTask.Listener() {
            @Override
            public void onCleaned(long freedSize) {
                // The view may be detached while the task is still running in the background.
                if (view != null) {
                    view.setFreedSize(freedSize);
                }
            }
        };
        // The thread pool executor lets the clean run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        cleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onDestroy() {
        if (cleanTask != null) {
            // Cancelling without interrupting lets doInBackground finish, so the boost is still
            // recorded. AsyncTask then skips onPostExecute, so the listener is not called.
            cleanTask.cancel(false);
            cleanTask = null;
        }
    }

    /**
     * Stops the apps and records the boost; shared by the boost screens.
     */
    public static final class CleanTask extends AsyncTask<Void, Void, Long> {
        private final Context context;
        private final Collection<RunningApp> apps;
        public Listener listener;

        public interface Listener {
            void onCleaned(long freedSize);
        }

        public CleanTask(Context context, Collection<RunningApp> apps) {
            // Only the application context is kept, so a task that outlives the screen does not
            // hold on to it.
            this.context = context.getApplicationContext();
            this.apps = apps;
        }

        @Override
        protected Long doInBackground(Void... params) {
            long freedSize = PhoneBoostManager.getInstance(context).cleanRunningApps(apps);
            BoostHistory.setLastBoostTime(context, System.currentTimeMillis());
            BoostHistory.setLastBoostedSize(context, freedSize);
            return freedSize;
        }

        @Override
        protected void onPostExecute(Long freedSize) {
            logger.logDebug("Freed " + freedSize + " bytes");
            if (listener != null) {
                listener.onCleaned(freedSize);
            }
        }
    }
}
