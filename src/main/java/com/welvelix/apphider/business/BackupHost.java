/*
 * Copies the app database file and an encrypted JSON of the lock and password-retrieval
 * preferences into a timestamp-named folder on external storage, and restores them from such a
 * folder. BackupService runs the backup in order: backupDatabase first makes sure a backup path is
 * stored in AppPreferences, and backupPreferences then writes into that same stored path. The
 * singleton holds the state for reading a backup back. findBackupFolder sets backupFolderPath,
 * loadBackupJson decrypts that folder's backup/preference.json into backupJson, and the lock
 * getters read from backupJson. The static restore methods copy the file and the preference values
 * back from a folder path they are given.
 */
package com.welvelix.apphider.business;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvelix.common.EncryptUtils;
import com.welvelix.common.FileUtils;
import com.welvelix.common.ThLogger;

public final class BackupHost {
    public static final ThLogger logger = ThLogger.createLogger("BackupHost");

    // Backup folder location used by V1
    private static final String backupRootPath = Environment.getExternalStorageDirectory() + "/.welvelixApphider";

    /**
     * Set only by findBackupFolder, to the timestamped folder itself; loadBackupJson appends the
     * "backup" subfolder.
     */
    public String backupFolderPath;

    /**
     * Null until loadBackupJson parses successfully, and set back to null when parsing fails;
     * while it is null the getters return -1 or null.
     */
    private JSONObject backupJson;

    private BackupHost() {
    }
    private static BackupHost instance = null;
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized BackupHost getInstance() {
        if (instance == null) {
            instance = new BackupHost();
        }
        return instance;
    }


    /**
     * The prefix plus the current time in milliseconds, so each call yields a new name.
     * findBackupFolder finds these folders by the same prefix.
     */
    private static String generateBackupFolderPath() {
        return Environment.getExternalStorageDirectory() + "/.welvelixApphider_doNotDelete_" + System.currentTimeMillis();
    }

    /**
     * The first backup generates a folder path with a "backup" subfolder and stores it in
     * AppPreferences, and later backups reuse that stored path. An existing copy is deleted before
     * copying. Returns false when the source database is missing or the copy throws.
     */
    private static boolean backupDatabase(Context context) {
        boolean result = false;
        File srcFile = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/databases/apphider.db");
        if (AppPreferences.getBackupFolderPath(context) == null) {
            AppPreferences.setBackupFolderPath(context, new File(generateBackupFolderPath(), "backup").getAbsolutePath());
            logger.info("Generate backup folder path : " + AppPreferences.getBackupFolderPath(context));
        }
        File targetFile = new File(new File(AppPreferences.getBackupFolderPath(context), "apphider.db").getAbsolutePath());
        logger.debug("targetFile=" + targetFile);
        if (srcFile.exists()) {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try {
                FileUtils.copyFile(srcFile, targetFile);
                result = true;
            } catch (IOException e) {
                logger.exception("Exception occurs when backup database file!", e);
            }
        }
        return result;
    }

    /**
     * Stores seven preference values under fixed keys. Android's JSONObject.put drops a key whose
     * value is null, and the restore side maps absent lock keys back to null. A JSONException
     * returns false before anything is written. The JSON is encrypted with a fixed key string and
     * written to the backup path stored by backupDatabase, which must therefore run first.
     */
    private static boolean backupPreferences(Context context) {
        boolean result = false;
        JSONObject json = new JSONObject();
        try {
            json.put("LockType", AppPreferences.getLockType(context));
            json.put("LockPin", AppPreferences.getLockPin(context));
            json.put("LockPassword", AppPreferences.getLockPassword(context));

            json.put("PasswordRetrieveMethod", AppPreferences.getPasswordRetrieveMethod(context));
            json.put("PasswordRetrieveEmail", AppPreferences.getPasswordRetrieveEmail(context));
            json.put("PasswordRetrieveQuestion", AppPreferences.getPasswordRetrieveQuestion(context));
            json.put("PasswordRetrieveAnswer", AppPreferences.getPasswordRetrieveAnswer(context));
        } catch (JSONException e) {
            logger.error(e.getMessage());
            return result;
        }

        String encryptedJsonStr = EncryptUtils.encrypt("apphider_key", json.toString());
        result = FileUtils.writeStringToFile(encryptedJsonStr, new File(AppPreferences.getBackupFolderPath(context), "preference.json").getAbsolutePath());
        return result;
    }

    /**
     * Scans only the top level of external storage and takes the first directory with the
     * timestamped prefix. Because listFiles gives no ordering, the folder chosen is unspecified
     * when several match. A null listing counts as empty. When nothing matches, backupFolderPath
     * keeps its previous value.
     */
    public void findBackupFolder() {
        String targetPath = null;
        File backupRootDir = Environment.getExternalStorageDirectory();
        if (backupRootDir.exists()) {
            File[] files = backupRootDir.listFiles();
            File targetFile = null;
            for (File file : (files != null ? files : new File[0])) {
               if (file.isDirectory() && file.getName().startsWith(".welvelixApphider_doNotDelete_")) {
                    targetFile = file;
                    break;
                }
            }
            if (targetFile != null) {
                logger.info("Found backup folder: " + targetFile.getAbsolutePath());
                targetPath = targetFile.getAbsolutePath();
            }
        }
        logger.info("backupFolderPath=" + targetPath);
        if (targetPath == null) {
            logger.error("Backup folder path does not exist!");
        } else {
            backupFolderPath = targetPath;
        }
    }

    /**
     * Reads preference.json directly under restorePath, not under a "backup" subfolder as
     * loadBackupJson does. A missing LockType or PasswordRetrieveMethod makes getInt throw and the
     * method return false. The lock values are already saved by the time PasswordRetrieveMethod is
     * read, so a backup missing only that key leaves them applied. Absent retrieval strings become
     * "". On success, restorePath becomes the stored backup path, so later backups write there.
     */
    public static boolean restorePreferences(Context context, String restorePath) {
        boolean result = false;
        File jsonFile = new File(restorePath, "preference.json");
        String decryptedJsonStr = EncryptUtils.decrypt("apphider_key", FileUtils.readFileAsString(jsonFile));
        if (decryptedJsonStr == null) {
            logger.error("Decrypted jsonString is empty!");
            return result;
        }
        try {
            JSONObject json = new JSONObject(decryptedJsonStr);
            int lockType = json.getInt("LockType");
            String lockPin = json.optString("LockPin", null);
            String lockPassword = json.optString("LockPassword", null);
            AppPreferences.setLockType(context, lockType);
            AppPreferences.setLockPin(context, lockPin);
            AppPreferences.setLockPassword(context, lockPassword);

            int passwordRetrieveMethod = json.getInt("PasswordRetrieveMethod");
            String passwordRetrieveEmail = json.optString("PasswordRetrieveEmail");
            String passwordRetrieveQuestion = json.optString("PasswordRetrieveQuestion");
            String passwordRetrieveAnswer = json.optString("PasswordRetrieveAnswer");
            AppPreferences.setPasswordRetrieveMethod(context, passwordRetrieveMethod);
            AppPreferences.setPasswordRetrieveEmail(context, passwordRetrieveEmail);
            AppPreferences.setPasswordRetrieveQuestion(context, passwordRetrieveQuestion);
            AppPreferences.setPasswordRetrieveAnswer(context, passwordRetrieveAnswer);

            AppPreferences.setBackupFolderPath(context, restorePath);
            result = true;
        } catch (JSONException e) {
            logger.error(e.getMessage());
        }
        return result;
    }

    /**
     * Returns true when there is no backup file, even though nothing was copied; it returns false
     * only when the copy throws. The parent directory is created because the databases folder may
     * not exist yet.
     */
    public static boolean restoreDatabase(Context context, String restorePath) {
        File databaseFile = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/databases/apphider.db");
        File backupFile = new File(restorePath, "apphider.db");
        if (backupFile.exists()) {
            if (databaseFile.exists()) {
                databaseFile.delete();
            }
            FileUtils.makeDirs(databaseFile.getParent());
            try {
                FileUtils.copyFile(backupFile,databaseFile);
            } catch (IOException e) {
                logger.logException(e);
                return false;
            }
        }
        return true;
    }

    /**
     * IntentService calls onHandleIntent on its worker thread, so the file copy stays off the main
     * thread.
     */
    public static class BackupService extends IntentService {

        public BackupService() {
            super("BackupService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // Preferences are only backed up after the database backup succeeded
            if (!(backupDatabase(BackupService.this) && backupPreferences(BackupService.this))) {
                logger.error("do backup failed!");
            }
        }
    }

    /**
     * findBackupFolder must have set backupFolderPath first. The local variable shadows the field
     * and points at the "backup" subfolder that backupDatabase creates inside a generated folder.
     */
    public boolean loadBackupJson() {
        boolean result = false;
        String backupFolderPath = new File(this.backupFolderPath, "backup").getAbsolutePath();
        String decryptedJsonStr = EncryptUtils.decrypt("apphider_key", FileUtils.readFileAsString(new File(backupFolderPath, "preference.json")));
        if (decryptedJsonStr == null) {
            logger.error("Decrypted jsonString is empty!");
            return result;
        }
        try {
            backupJson = new JSONObject(decryptedJsonStr);
            result = true;
        } catch (JSONException e) {
            logger.error(e.getMessage());
            backupJson = null;
        }
        return result;
    }

    /**
     * Returns -1 when no backup JSON is loaded or LockType is missing.
     */
    public int getBackupLockType() {
        if (backupJson != null) {
            try {
                return backupJson.getInt("LockType");
            } catch (JSONException e) {
                logger.exception("Exception occurs when get lock type", e);
            }
        }
        return -1;
    }

    /**
     * Any lock type other than 1 or 2, a missing LockType, or an unloaded backup yields null.
     */
    public String getBackupLockSecret() {
        if (backupJson != null) {
            try {
                int lockType = backupJson.getInt("LockType");
                String lockPin = backupJson.optString("LockPin", null);
                String lockPassword = backupJson.optString("LockPassword", null);
                // 1: PIN lock, 2: password lock
                if (lockType == 1) {
                    return lockPin;
                } else if (lockType == 2) {
                    return lockPassword;
                }
            } catch (JSONException e) {
                logger.exception("Exception occurs when get pin or password", e);
            }
        }
        return null;
    }

    /**
     * Moves the folder at backupRootPath to a new name carrying the prefix findBackupFolder
     * searches for. File.delete removes only an empty directory, so an existing non-empty target
     * stays in place.
     */
    public static void renameV1BackupFolder() {
        File backupRootDir = new File(backupRootPath);
        if (backupRootDir.exists()) {
            File targetDir = new File(generateBackupFolderPath());
            logger.info("Rename backup folder, " + backupRootDir.getAbsolutePath() + " --> " + targetDir.getAbsolutePath());
            if (targetDir.exists()) {
                logger.debug("Target folder already exist, remove it.");
                targetDir.delete();
            }
            if (targetDir.mkdirs()) {
                if (!backupRootDir.renameTo(targetDir)) {
                    logger.error("Rename backup folder failed!");
                }
            }
        } else {
            logger.info("Backup folder of V1 does not exist.");
        }
    }
}
