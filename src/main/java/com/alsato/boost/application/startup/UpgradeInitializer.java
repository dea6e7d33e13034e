/*
 * Handles first installs and upgrades. On a fresh install it records the install version, resets
 * the promotion channel and checks for earlier data. If AppPreferences shows earlier launches, it
 * copies the launch count and version code into AppSettings. Otherwise it marks whether a backup
 * should be offered for restore, based on whether the backup files exist. On upgrade it stores the
 * old version code and applies version-range patches.
 */
package com.alsato.boost.application.startup;

import android.app.Application;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.ChannelHelper;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.BackupHelper;

import java.io.File;

public final class UpgradeInitializer extends Initializer {
    @Override
    public final void onFreshInstall(Application application) {
        // Record the fresh install version code
        AppSettings.setFreshInstallVersionCode(application, 130);

        // Reset promotion preferences
        ChannelHelper.resetChannel(application);
        AppSettings.setPromotionSource(application, ChannelHelper.getChannel(application).promotionSource);

        // A launch count above zero in AppPreferences marks existing data from before this
        // install, and that data is copied into AppSettings.
        boolean hasInstalledHiddenApps = (AppPreferences.getLaunchedTimes(application) > 0);
        if (hasInstalledHiddenApps) {
            AppSettings.setLaunchTimes(application, AppPreferences.getLaunchedTimes(application));
            AppSettings.setLastVersionCode(application, AppPreferences.getVersionCode(application));
            ChannelHelper.resetChannel(application);
            AppSettings.setPromotionSource(application, ChannelHelper.getChannel(application).promotionSource);
            AppPreferences.setHiddenAppAdded(application);
        } else {
            // Detect whether need check restore backups
            BackupHelper backupHelper = BackupHelper.getInstance();
            // Must run before backupFolderPath is read below, since this call sets the path that
            // the check relies on.
            backupHelper.findBackupFolder();

            BackupHelper backupHelper1 = BackupHelper.getInstance();
            boolean needCheck = false;
            if (backupHelper1.backupFolderPath == null) {
                BackupHelper.logger.logError("[doesBackupDataExist] mBackupFolderPath is null!");
            } else {
                String backupFolderDirPath = new File(backupHelper1.backupFolderPath, "backup").getAbsolutePath();
                File dbFile = new File(backupFolderDirPath, "apphider.db");
                File preferenceFile = new File(backupFolderDirPath, "preference.json");
                BackupHelper.logger.logError("dbFile.exist()=" + dbFile.exists());
                BackupHelper.logger.logError("preferenceFile.exist()=" + preferenceFile.exists());
                // Both files must exist. If either is missing, or the folder path is null,
                // needCheck stays false, so no restore check is stored as pending.
                if (dbFile.exists() && preferenceFile.exists()) {
                    needCheck = true;
                }
            }
            AppPreferences.setCheckRestore(application, needCheck);
        }
    }

    @Override
    public final void onUpgrade(Application application, int oldVersionCode) {
        // Reset app version
        AppSettings.setVersionCodeDefault(application);
        // The old code is saved after the current version is written, so the settings hold both
        // the new and the previous version.
        AppSettings.setLastVersionCode(application, oldVersionCode);

        // Patch for old versions
        if (oldVersionCode < 102) {
            ToolbarPrefs.setEnabled(application, AppSettings.isNotificationToolbarEnabled(application));
            ToolbarPrefs.setStyle(application, AppSettings.getNotificationToolbarStyle(application));
        }

        // Only upgrades from 102 up to 117 enable the main boost page.
        if (oldVersionCode >= 102 && oldVersionCode < 118) {
            AppPreferences.setShowMainBoostPageEnabled(application);
        }

        if (oldVersionCode >= 102 && oldVersionCode < 119) {
            ToolbarPrefs.isEnabledByDefault(application);
        }
    }
}
