/*
 * Background scan of running apps for the auto boost flow. onPreExecute reports onScanStart,
 * runInBackground calls PhoneBoostManager.scanRunningApps with scanParams, and onPostExecute
 * passes the ScanResult's totalSize and apps to onScanComplete. Listener calls are skipped when no
 * listener was given.
 */
package com.alsato.boost.autoboost.task;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.BoostProgressCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

/**
 * 自动加速的扫描任务
 */
public final class AutoBoostTask extends BaseAsyncTask {
    private PhoneBoostManager scanner;
    private ScanListener listener;
    private BoostProgressCallback scanParams;

    public AutoBoostTask(PhoneBoostManager scanner, ScanListener listener) {
        this.scanner = scanner;
        this.listener = listener;
    }

    @Override
    public final void onPostExecute(Object obj) {
        ScanResult scanResult = (ScanResult)obj;
        if (listener != null){
            listener.onScanComplete(scanResult.totalSize, scanResult.apps);
        }
    }

    @Override
    public final void onPreExecute() {
        if (listener != null) {
            listener.onScanStart();
        }
    }

    @Override
    public final Object runInBackground() {
        return scanner.scanRunningApps(scanParams);
    }

    /**
     * AutoBoostManager's implementation opens the suggestion screen from onScanComplete.
     */
    public interface ScanListener {
        void onScanStart();

        void onScanComplete(long memoryToFree, List<RunningApp> apps);
    }
}
