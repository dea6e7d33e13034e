/*
 * Restores app data from a backup folder on a background thread and reports success or failure to
 * an optional callback. BackupHelper finds the folder, and both the database restore and the
 * second restore read from its "backup" subdirectory.
 */
package com.welvelix.apphider.core.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.welvelix.apphider.apps.BackupHelper;
import com.welvelix.common.ThLogger;

import java.io.File;

public class RestoreDataTask extends AsyncTask {
    private static final ThLogger logger = ThLogger.forClass(RestoreDataTask.class);

    @SuppressLint({"StaticFieldLeak"})
    private Context appContext;

    public RestoreCallback callback;

    public RestoreDataTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // findBackupFolder has to run first because it sets backupFolderPath, which is read right
        // after.
        BackupHelper.getInstance().findBackupFolder();
        BackupHelper instance = BackupHelper.getInstance();
        Context context = this.appContext;
        boolean success = false;
        if (instance.backupFolderPath == null) {
            BackupHelper.logger.logError("[doRestore] mBackupFolderPath is null!");
        } else {
            String absolutePath = new File(instance.backupFolderPath, "backup").getAbsolutePath();
            // The && short-circuits: if the database restore fails, the second restore is never
            // attempted and the result is false.
            if (BackupHelper.restoreDatabase(context, absolutePath) && BackupHelper.restore(context, absolutePath)) {
                success = true;
            }
        }
        return Boolean.valueOf(success);
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        // onPostExecute runs on the UI thread, so the callback is invoked there.
        if (!result.booleanValue()) {
            logger.logError("restore data failed!");
        }
        if (this.callback != null) {
            this.callback.onRestoreFinished(result.booleanValue());
        }
    }

    public interface RestoreCallback {
        void onRestoreFinished(boolean result);
    }
}
