/*
 * Copies the app database and an encrypted JSON of the lock and recovery settings to a folder on
 * external storage, and restores them from it. backup writes the database first and writes the
 * settings only if that copy succeeds. Both go into the folder saved as BackupFolderPath, which is
 * created on first use under a timestamped root. The instance side keeps state: findBackupFolder
 * must set backupFolderPath before loadPreferencesFromBackup reads the settings into backupJson,
 * and getBackupPinOrPassword needs that JSON.
 */
package com.welvelix.apphider.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.welvelix.apphider.service.BackupService;
import com.welvelix.common.CryptoUtils;
import com.welvelix.common.FileUtil;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份的帮助类。
 */
public final class BackupHelper {
    public static final ThLogger logger = ThLogger.create("BackupHost");
    /**
     * The fixed root folder name. Timestamped variants add a suffix to it, and
     * findExternalBackupFolder matches the start of that suffixed name.
     */
    private static final String rootBackupPath = Environment.getExternalStorageDirectory() + "/.welvelixApphider";
    private static BackupHelper instance;
    private JSONObject backupJson;
    /**
     * Set by findBackupFolder and cleared by cleanupBackupData. It points at the timestamped root,
     * not at its backup subfolder.
     */
    public String backupFolderPath;

    private BackupHelper() {
    }

    public static synchronized BackupHelper getInstance() {
        if (instance == null) {
            instance = new BackupHelper();
        }
        return instance;
    }

    private static String getRootBackupPath() {
        // Each call gives a new name because the current time in milliseconds is appended, so
        // callers must save the result rather than call again.
        return rootBackupPath + "_doNotDelete_" + System.currentTimeMillis();
    }

    private static boolean backupDatabase(Context context) {
        File srcFile = context.getDatabasePath("apphider.db");
        // The path is generated and saved only once, and later backups reuse the saved folder.
        if (AppPreferences.getBackupFolderPath(context) == null) {
            AppPreferences.setBackupFolderPath(context, new File(BackupHelper.getRootBackupPath(), "backup").getAbsolutePath());
            logger.logDebug("Generate backup folder path : " + AppPreferences.getBackupFolderPath(context));
        }
        File targetFile = new File(new File(AppPreferences.getBackupFolderPath(context), "apphider.db").getAbsolutePath());
        logger.logWarn("targetFile=" + targetFile);
        if (srcFile.exists()) {
            // Any old copy is removed before the new one is copied.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try {
                FileUtil.copyFile(srcFile, targetFile);
                return true;
            } catch (IOException e) {
                logger.logErrorWithTrace("Exception occurs when backup database file!", e);
                return false;
            }
        }
        // With no database file there is nothing to copy, and the chain in backup stops here.
        return false;
    }

    private static boolean backupPreferences(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // These keys must match the ones read back in restore, and the email goes under
            // PasswordRetrieveEmail.
            jsonObject.put("LockType", AppPreferences.getLockType(context));
            jsonObject.put("LockPin", AppPreferences.getLockPin(context));
            jsonObject.put("LockPassword", AppPreferences.getLockPassword(context));
            jsonObject.put("PasswordRetrieveMethod", AppPreferences.getPasswordRetrieveMethod(context));
            jsonObject.put("PasswordRetrieveEmail", AppPreferences.getAuthenticationEmail(context));
            jsonObject.put("PasswordRetrieveQuestion", AppPreferences.getPasswordRetrieveQuestion(context));
            jsonObject.put("PasswordRetrieveAnswer", AppPreferences.getPasswordRetrieveAnswer(context));
        } catch (JSONException e) {
            logger.logError(e.getMessage());
            return false;
        }

        File dstFile = new File(AppPreferences.getBackupFolderPath(context), "preference.json");
        // The JSON text is DES-encrypted with the same key that restore and
        // loadPreferencesFromBackup decrypt with, and the result of the file write is returned.
        return FileUtil.writeStringToFile(CryptoUtils.encryptDes("BACKUP_KEY_PLACEHOLDER", jsonObject.toString()), dstFile.getAbsolutePath());
    }

    public static boolean backup(Context context) {
        // The && short-circuits, so the settings are not written when the database copy fails or
        // no database exists.
        return BackupHelper.backupDatabase(context) && BackupHelper.backupPreferences(context);
    }

    public final void findBackupFolder() {
        String dir = findExternalBackupFolder();
        logger.logDebug("backupFolderPath=" + dir);
        if (dir == null) {
            logger.logError("Backup folder path does not exist!");
        } else {
            backupFolderPath = dir;
        }
    }

    private static String findExternalBackupFolder() {
        File root = Environment.getExternalStorageDirectory();
        if (!root.exists()) {
            return null;
        }

        File[] files = root.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        File target = null;
        for (File file : files) {
            // The first matching folder in listing order is chosen. File.listFiles gives no fixed
            // order, so with several timestamped folders the choice is not fixed either.
            if (file.isDirectory() && file.getName().startsWith(".welvelixApphider_doNotDelete_")) {
                target = file;
                break;
            }
        }

        if (target != null) {
            logger.logDebug("Found backup folder: " + target.getAbsolutePath());
            return target.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static boolean restore(Context context, String backupFolder) {
        File preferenceFile = new File(backupFolder, "preference.json");
        // 1. 打开preference.json文件，根据这个文件中的内容恢复偏好。
        String preferenceJsonString = FileUtil.readFile(preferenceFile);
        preferenceJsonString = CryptoUtils.decryptDes("BACKUP_KEY_PLACEHOLDER", preferenceJsonString);
        // A null result from decryption stops the restore before any setting is changed.
        if (preferenceJsonString == null) {
            logger.logError("Decrypted jsonString is empty!");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(preferenceJsonString);
            // getInt throws JSONException when the key is missing. optString gives null for the
            // two lock strings and an empty string for the three recovery strings.
            int type = jsonObject.getInt("LockType");
            String pin = jsonObject.optString("LockPin", null);
            String password = jsonObject.optString("LockPassword", null);
            // The lock settings are written before PasswordRetrieveMethod is read. So JSON without
            // that key leaves the new lock in place while the method still returns false.
            AppPreferences.setLockType(context, type);
            AppPreferences.setLockPin(context, pin);
            AppPreferences.setLockPassword(context, password);

            int method = jsonObject.getInt("PasswordRetrieveMethod");
            String email = jsonObject.optString("PasswordRetrieveEmail");
            String question = jsonObject.optString("PasswordRetrieveQuestion");
            String answer = jsonObject.optString("PasswordRetrieveAnswer");
            AppPreferences.setPasswordRetrieveMethod(context, method);
            AppPreferences.setAuthenticationEmail(context, email);
            AppPreferences.setPasswordRetrieveQuestion(context, question);
            AppPreferences.setPasswordRetrieveAnswer(context, answer);
            // 2. 将此备份设置为当前备份。
            AppPreferences.setBackupFolderPath(context, backupFolder);

            return true;
        } catch (JSONException e) {
            logger.logError(e.getMessage());
            return false;
        }

    }

    public static boolean restoreDatabase(Context context, String backupFolder) {
        File dstFile = context.getDatabasePath("apphider.db");
        File srcFile = new File(backupFolder, "apphider.db");
        if (srcFile.exists()) {
            if (dstFile.exists()) {
                dstFile.delete();
            }
            // Makes sure the database directory exists before copying into it.
            FileUtil.createDirectory(dstFile.getParent());
            try {
                FileUtil.copyFile(srcFile, dstFile);
            } catch (IOException e) {
                logger.logThrowable(e);
                return false;
            }
        }
        return true;
    }

    public static void startBackupService(Context context) {
        context.startService(new Intent(context, BackupService.class));
    }

    /**
     * 从备份文件夹中加载偏好设置。
     *
     * @return 加载成功返回true，否则返回false
     */
    public final boolean loadPreferencesFromBackup() {
        // Reads from the backup subfolder because backupDatabase puts its files under
        // getRootBackupPath()/backup. If backupFolderPath is null, File treats the parent as
        // absent and this becomes a relative path named backup.
        File srcFile = new File(backupFolderPath, "backup");
        String encryptedJsonString = FileUtil.readFile(new File(srcFile.getAbsolutePath(), "preference.json"));
        String jsonString = CryptoUtils.decryptDes("BACKUP_KEY_PLACEHOLDER", encryptedJsonString);
        if (jsonString == null) {
            logger.logError("Decrypted jsonString is empty!");
            return false;
        }

        try {
            // backupJson keeps the last parsed settings. A parse failure sets it back to null, so
            // getBackupPinOrPassword then returns null.
            backupJson = new JSONObject(jsonString);
            return true;
        } catch (JSONException e) {
            logger.logError(e.getMessage());
            backupJson = null;
        }
        return false;
    }

    /**
     * Deletes the backup folder found by findBackupFolder. False when none was found or it could
     * not be deleted.
     */
    public final boolean cleanupBackupData() {
        if (backupFolderPath == null) {
            return false;
        }
        File folder = new File(backupFolderPath);
        FileUtil.delete(folder);
        if (folder.exists()) {
            logger.logError("Failed to delete backup folder " + backupFolderPath);
            return false;
        }
        backupFolderPath = null;
        return true;
    }

    public final String getBackupPinOrPassword() {
        if (backupJson != null) {
            try {
                int type = backupJson.getInt("LockType");
                String pin = backupJson.optString("LockPin", null);
                String password = backupJson.optString("LockPassword", null);
                // Type 1 gives the stored PIN, 2 the password, and any other type null, using the
                // same codes as LockState.
                switch (type) {
                    case 1:
                        return pin;
                    case 2:
                        return password;

                }
            } catch (JSONException e1) {
                logger.logErrorWithTrace("Exception occurs when get pin or password", e1);
            }
        }

        return null;
    }

    /**
     * 将V1版本的备份文件夹重命名为新的备份文件夹路径。
     */
    public static void renameV1BackupFolder() {
        File rootBackupFolder = new File(rootBackupPath);
        if (rootBackupFolder.exists()) {
            File newBackupFolder = new File(getRootBackupPath());
            logger.logDebug("Rename backup folder, " + rootBackupFolder.getAbsolutePath() + " --> " + newBackupFolder.getAbsolutePath());
            if (newBackupFolder.exists()) {
                logger.logWarn("Target folder already exist, remove it.");
                // File.delete removes only files and empty directories.
                newBackupFolder.delete();
            }
            // The rename runs only when mkdirs reports that it created the target.
            if (newBackupFolder.mkdirs()) {
                if (!rootBackupFolder.renameTo(newBackupFolder)) {
                    logger.logError("Rename backup folder failed!");
                }
            }
        } else {
            logger.logDebug("Backup folder of V1 does not exist.");
        }
    }
}
