/*
 * Drives the auto boost panel. A boost request starts the panel's animation, then runs a
 * CleanMemoryPresenter.CleanTask for the given apps on the shared AsyncTask thread pool. The
 * task's listener passes the freed size back to the panel if a view is still attached. The task is
 * kept in a field so onDestroy can cancel it.
 */
package com.alsato.boost.autoboost.ui.presenter;

import android.os.AsyncTask;

import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.util.Collection;

/**
 * Starts the panel's boosting animation, stops the suggested apps off the main thread, records the
 * boost and hands the freed size to the panel.
 */
public class AutoBoostPresenter extends BaseMvpPresenter<AutoBoostContract.AutoBoostContractView> implements AutoBoostContract.AutoBoostContractPresenter {

    private static final ThLogger logger = ThLogger.forClass(AutoBoostPresenter.class);

    private CleanMemoryPresenter.CleanTask cleanTask;

    @Override
    public final void boostApps(Collection<RunningApp> apps) {
        // Without a view there is no context for the task and no panel to animate, so nothing
        // starts.
        if (view == null) {
            return;
        }
        logger.logDebug("Boost " + (apps == null ? "all installed" : apps.size()) + " apps");
        view.showBoostingAnimation();
        cleanTask = new CleanMemoryPresenter.CleanTask(view.getContext(), apps);
        cleanTask.listener = new CleanMemoryPresenter.CleanTask.Listener() {
            @Override
            public void onCleaned(long freedSize) {
                if (view != null) {
                    view.setMemoryToFree(freedSize);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        cleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onDestroy() {
        if (cleanTask != null) {
            // With false, a task that is already running is not interrupted; it is only marked
            // cancelled.
            cleanTask.cancel(false);
            cleanTask = null;
        }
    }
}
