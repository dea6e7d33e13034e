/*
 * Stores the app's settings in one ConfigProxy named "AppHost", with a static getter and setter
 * per key, each taking a Context. Getters fall back to a per-key default when nothing is stored,
 * and setters return the boolean that ConfigProxy reports for the write. Other classes rely on the
 * stored codes: lock type 1 selects the PIN and 2 the password, and retrieve method 0 selects the
 * email and 1 the question and answer.
 */
package com.welvelix.apphider.apps;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

public final class AppPreferences {

    /**
     * String settings default to null, so a getter returns null rather than an empty string until
     * a value is written. LockState.resetLock writes the two lock defaults back to clear the lock.
     */
    public static final class DefaultValues {
        public static final String defaultLockPin = null;
        public static final String defaultLockPassword = null;
        /**
         * Private, and no getter here reads it.
         */
        private static final String defaultPrivateKey = null;
        public static final String defaultAuthenticationEmail = null;
        public static final String defaultPasswordRetrieveQuestion = null;
        public static final String defaultPasswordRetrieveAnswer = null;
        public static final String defaultPasswordHint = null;
        public static final String defaultHideAgainRemindPackage = null;
        public static final String defaultHideAgainRemindActivity = null;
        public static final String defaultBackupFolderPath = null;
    }

    /**
     * One shared store is created when the class loads, and each call passes its own Context.
     */
    private static final ConfigProxy prefs;

    static {
        prefs = new ConfigProxy("AppHost");
    }

    // 版本更新相关
    public static int getVersionCode(final Context context) {
        // 0 when no version has been stored.
        return prefs.getInt(context, "VersionCode", 0);
    }

    // 锁屏密码相关
    public static String getLockPin(final Context context) {
        // When set through PatternPasswordUtils.setPattern, this holds the digest of the pattern,
        // not the pattern itself.
        return prefs.getString(context, "LockPin", DefaultValues.defaultLockPin);
    }

    public static boolean setLockPin(final Context context, final String value) {
        return prefs.putString(context, "LockPin", value);
    }

    public static String getLockPassword(final Context context) {
        return prefs.getString(context, "LockPassword", DefaultValues.defaultLockPassword);
    }

    public static boolean setLockPassword(final Context context, final String value) {
        return prefs.putString(context, "LockPassword", value);
    }

    /**
     * Defaults to 1, the PIN type, so LockState.isLockConfigured checks LockPin until another type
     * is stored.
     */
    public static int getLockType(final Context context) {
        return prefs.getInt(context, "LockType", 1);
    }

    public static boolean setLockType(final Context context, final int value) {
        return prefs.putInt(context, "LockType", value);
    }

    /**
     * Written through LockState.setAuthenticationCodeDeadline, and 0 when it was never set.
     */
    public static long getAuthenticationCodeDeadline(final Context context) {
        return prefs.getLong(context, "AuthenticationCodeDeadline", 0);
    }

    public static boolean setAuthenticationCodeDeadline(final Context context, final long value) {
        return prefs.putLong(context, "AuthenticationCodeDeadline", value);
    }

    // 找回密码相关
    public static String getAuthenticationEmail(final Context context) {
        // BackupHelper saves this under the JSON key PasswordRetrieveEmail, not
        // AuthenticationEmail, so both names must stay paired there.
        return prefs.getString(context, "AuthenticationEmail", DefaultValues.defaultAuthenticationEmail);
    }

    public static boolean setAuthenticationEmail(final Context context, final String value) {
        return prefs.putString(context, "AuthenticationEmail", value);
    }

    public static int getAuthenticationCode(final Context context) {
        return prefs.getInt(context, "AuthenticationCode", 0);
    }

    public static boolean setAuthenticationCode(final Context context, final int value) {
        return prefs.putInt(context, "AuthenticationCode", value);
    }

    public static String getPasswordRetrieveQuestion(final Context context) {
        return prefs.getString(context, "PasswordRetrieveQuestion", DefaultValues.defaultPasswordRetrieveQuestion);
    }

    public static boolean setPasswordRetrieveQuestion(final Context context, final String value) {
        return prefs.putString(context, "PasswordRetrieveQuestion", value);
    }

    public static String getPasswordRetrieveAnswer(final Context context) {
        return prefs.getString(context, "PasswordRetrieveAnswer", DefaultValues.defaultPasswordRetrieveAnswer);
    }

    public static boolean setPasswordRetrieveAnswer(final Context context, final String value) {
        return prefs.putString(context, "PasswordRetrieveAnswer", value);
    }

    /**
     * Defaults to 0, the email method, so LockState.isRecoveryConfigured checks the email until
     * another method is stored.
     */
    public static int getPasswordRetrieveMethod(final Context context) {
        return prefs.getInt(context, "PasswordRetrieveMethod", 0);
    }

    public static boolean setPasswordRetrieveMethod(final Context context, final int value) {
        return prefs.putInt(context, "PasswordRetrieveMethod", value);
    }

    public static boolean isHasBeenRooted(final Context context) {
        return prefs.getBoolean(context, "HasBeenRooted", false);
    }

    public static boolean setHasBeenRooted(final Context context, final boolean value) {
        return prefs.putBoolean(context, "HasBeenRooted", value);
    }

    public static boolean isHiddenAppAdded(final Context context) {
        return prefs.getBoolean(context, "HiddenAppAdded", false);
    }

    /**
     * Takes no value and always stores true, so this class can only raise the flag.
     */
    public static boolean setHiddenAppAdded(final Context context) {
        return prefs.putBoolean(context, "HiddenAppAdded", true);
    }

    /**
     * This class has no setter for the key, and with nothing stored the result is 0.
     */
    public static int getLaunchedTimes(final Context context) {
        return prefs.getInt(context, "LaunchedTimes", 0);
    }

    public static int getAppListLastFilterId(final Context context) {
        // The filter id is 3 when none has been saved.
        return prefs.getInt(context, "AppListLastFilterId", 3);
    }

    public static boolean setAppListLastFilterId(final Context context, final int value) {
        return prefs.putInt(context, "AppListLastFilterId", value);
    }

    public static int getAppNameIndex(final Context context) {
        return prefs.getInt(context, "AppNameIndex", 0);
    }

    public static boolean setAppNameIndex(final Context context, final int value) {
        return prefs.putInt(context, "AppNameIndex", value);
    }

    public static String getHideAgainRemindPackage(final Context context) {
        return prefs.getString(context, "HideAgainRemindPackage", DefaultValues.defaultHideAgainRemindPackage);
    }

    public static boolean setHideAgainRemindPackage(final Context context, final String value) {
        return prefs.putString(context, "HideAgainRemindPackage", value);
    }

    public static String getHideAgainRemindActivity(final Context context) {
        return prefs.getString(context, "HideAgainRemindActivity", DefaultValues.defaultHideAgainRemindActivity);
    }

    public static boolean setHideAgainRemindActivity(final Context context, final String value) {
        return prefs.putString(context, "HideAgainRemindActivity", value);
    }

    /**
     * Enabled by default, so it returns true until false is stored.
     */
    public static boolean isHideAgainRemindEnabled(final Context context) {
        return prefs.getBoolean(context, "HideAgainRemindEnabled", true);
    }

    public static boolean setHideAgainRemindEnabled(final Context context, final boolean value) {
        return prefs.putBoolean(context, "HideAgainRemindEnabled", value);
    }

    /**
     * Null until BackupHelper.backupDatabase first generates and saves a timestamped path, or
     * BackupHelper.restore saves the folder it restored from.
     */
    public static String getBackupFolderPath(final Context context) {
        return prefs.getString(context, "BackupFolderPath", DefaultValues.defaultBackupFolderPath);
    }

    public static boolean setBackupFolderPath(final Context context, final String value) {
        return prefs.putString(context, "BackupFolderPath", value);
    }

    public static boolean isFakeSuShellExec(final Context context) {
        return prefs.getBoolean(context, "FakeSuShellExec", false);
    }

    public static boolean setFakeSuShellExec(final Context context, final boolean value) {
        return prefs.putBoolean(context, "FakeSuShellExec", value);
    }

    /**
     * This key uses a lower-case, underscore style unlike most keys above, and the stored string
     * must stay as it is for existing values to be found. It defaults to true.
     */
    public static boolean isCheckRoot(Context context) {
        return prefs.getBoolean(context, "check_root", true);
    }

    public static boolean setCheckRoot(Context context, boolean value) {
        return prefs.putBoolean(context, "check_root", value);
    }

    /**
     * Defaults to false until a value is stored.
     */
    public static boolean isCheckRestore(Context context) {
        return prefs.getBoolean(context, "check_restore", false);
    }

    public static boolean setCheckRestore(Context context, boolean value) {
        return prefs.putBoolean(context, "check_restore", value);
    }

    /**
     * The caller increments the count itself, and the setter replaces the stored number.
     */
    public static int getSetPasswordTipShownTimes(final Context context) {
        return prefs.getInt(context, "set_password_tip_shown_times", 0);
    }

    public static boolean setSetPasswordTipShownTimes(final Context context, final int value) {
        return prefs.putInt(context, "set_password_tip_shown_times", value);
    }

    public static boolean isFingerprintUnlockEnabled(final Context context) {
        return prefs.getBoolean(context, "fingerprint_unlock_enabled", false);
    }

    public static boolean setFingerprintUnlockEnabled(final Context context, final boolean value) {
        return prefs.putBoolean(context, "fingerprint_unlock_enabled", value);
    }

    public static boolean isShowMainBoostPageEnabled(Context context) {
        return prefs.getBoolean(context, "showMainBoostPageEnabled", false);
    }

    /**
     * Like setHiddenAppAdded, this stores true and has no way to pass false.
     */
    public static boolean setShowMainBoostPageEnabled(Context context) {
        return prefs.putBoolean(context, "showMainBoostPageEnabled", true);
    }

}
