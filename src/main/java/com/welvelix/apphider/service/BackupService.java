/*
 * Runs BackupHelper.backup on the IntentService worker thread for each queued intent and ignores
 * the intent's contents; a failed backup is only logged, with no retry and no result sent back.
 */
package com.welvelix.apphider.service;

import android.app.IntentService;
import android.content.Intent;

import com.welvelix.apphider.apps.BackupHelper;
import com.welvelix.common.ThLogger;

public class BackupService extends IntentService {
    private static final ThLogger logger = ThLogger.create("BackupService");

    public BackupService() {
        super("BackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean backupSucceeded = BackupHelper.backup(this);
        if (!backupSucceeded) {
            logger.logError("do backup failed!");
        }
    }
}
