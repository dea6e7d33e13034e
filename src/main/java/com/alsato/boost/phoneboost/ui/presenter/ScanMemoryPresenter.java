/*
 * The running-app scan runs in a ScanTask on a pool thread, with a BoostProgressCallback that
 * turns each sized app into a progress update on the main thread. ScanTask is an inner class and
 * reads the presenter's view field on each update, so it stops reaching a view that is gone.
 * onDestroy cancels the task.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import android.os.AsyncTask;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.BoostProgressCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the running apps off the main thread; each app found is shown at once, the sorted list at
 * the end.
 */
public class ScanMemoryPresenter extends BaseMvpPresenter<ScanMemoryContract.View> implements ScanMemoryContract.Presenter {

    private static final ThLogger logger = ThLogger.forClass(ScanMemoryPresenter.class);

    private ScanTask scanTask;

    @Override
    public final void scanMemory() {
        if (view == null) {
            return;
        }
        scanTask = new ScanTask(PhoneBoostManager.getInstance(view.getContext()));
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onDestroy() {
        if (scanTask != null) {
            // Cancelling with interruption sets the flag that the callback's isCancelled()
            // reports, so the scan can stop early. AsyncTask then calls onCancelled instead of
            // onPostExecute.
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    private final class ScanTask extends AsyncTask<Void, Object, ScanResult> {
        private final PhoneBoostManager phoneBoostManager;
        private final List<RunningApp> foundApps = new ArrayList<>();

        ScanTask(PhoneBoostManager phoneBoostManager) {
            this.phoneBoostManager = phoneBoostManager;
        }

        @Override
        protected ScanResult doInBackground(Void... params) {
            return phoneBoostManager.scanRunningApps(new BoostProgressCallback() {
                @Override
                public boolean isCancelled() {
                    return ScanTask.this.isCancelled();
                }

                @Override
                public void onProgress(long currentSize, RunningApp app) {
                    // Progress values are packed as the running total (a Long) followed by the
                    // app, the order in which onProgressUpdate unpacks them.
                    publishProgress(currentSize, app);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // onProgressUpdate runs on the main thread, so foundApps is only touched there. Each
            // view call gets a fresh copy, so later additions do not change a list the view
            // already holds.
            foundApps.add((RunningApp) values[1]);
            if (view != null) {
                view.showScanResult((Long) values[0], new ArrayList<>(foundApps));
            }
        }

        @Override
        protected void onPostExecute(ScanResult scanResult) {
            logger.logDebug("Scan finished, " + scanResult.apps.size() + " apps");
            if (view != null) {
                view.onScanFinished(scanResult.totalSize, scanResult.apps);
            }
        }
    }
}
