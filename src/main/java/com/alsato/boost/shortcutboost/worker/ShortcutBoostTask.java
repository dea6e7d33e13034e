/*
 * Runs one boost as an async task: it scans running apps, cleans them and reports the freed bytes.
 * The listener hears onCleanStart from onPreRun, then onProgress with the total from onPostRun.
 */
package com.alsato.boost.shortcutboost.worker;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.BoostProgressCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.task.BaseAsyncTask;

public final class ShortcutBoostTask extends BaseAsyncTask {
    private PhoneBoostManager mManager;
    public TaskListener listener;
    private final BoostProgressCallback callback = new BoostProgressCallback() {
        @Override
        public final boolean isCancelled() {
            return ShortcutBoostTask.this.isCancelled();
        }

        @Override
        public final void onProgress(long currentSize, RunningApp app) {
        }
    };

    @Override
    public final void onPostRun(Object result) {
        // The result from runInBackground arrives here and is cast to Long.
        Long totalFreedSize = (Long) result;
        TaskListener taskListener = this.listener;
        if (taskListener != null) {
            taskListener.onProgress(totalFreedSize.longValue());
        }
    }

    public ShortcutBoostTask(Context context) {
        this.mManager = PhoneBoostManager.getInstance(context);
    }

    @Override
    public final void onPreRun() {
        TaskListener taskListener = this.listener;
        if (taskListener != null) {
            taskListener.onCleanStart();
        }
    }

    @Override
    public final Object runInBackground() {
        // Clean is called only with the apps the scan returned.
        return this.mManager.cleanRunningApps(this.mManager.scanRunningApps(this.callback).apps);
    }

    public interface TaskListener {
        void onCleanStart();

        void onProgress(long totalFreedSize);
    }
}
