/*
 * Typed getters and setters over one ConfigProxy store named main. Each pair reads or writes a
 * single fixed key, and every getter passes its own default for when the key was never written.
 * Setters that return boolean pass on the result of the ConfigProxy put, while the void ones
 * discard it. clearAll wipes the whole store, after which each getter falls back to its default.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

public final class AppSettings {

    /**
     * Default 0 when never stored, so 0 means no install time was recorded.
     */
    public static long getInstallTime(Context context) {
        return preferences.getLong(context, "install_time", 0L);
    }

    public static boolean setInstallTime(Context context, long installTime) {
        return preferences.putLong(context, "install_time", installTime);
    }

    /**
     * True while version_code reads 0 or less, including when it was never written. In this class
     * only setVersionCodeDefault writes that key, and after it this returns false.
     */
    public static boolean isFirstInstall(Context context) {
        return getVersionCode(context) <= 0;
    }

    public static int getVersionCode(Context context) {
        return preferences.getInt(context, "version_code", 0);
    }

    /**
     * Writes the fixed value 130 rather than a version passed in; getVersionCode then returns 130.
     */
    public static boolean setVersionCodeDefault(Context context){
        return preferences.putInt(context, "version_code", 130);
    }

    /**
     * Kept under its own key, so writing it never changes version_code or last_version_code.
     */
    public static boolean setFreshInstallVersionCode(Context context, int versionCode) {
        return preferences.putInt(context, "fresh_install_version_code", versionCode);
    }

    public static int getFreshInstallVersionCode(Context context){
        return preferences.getInt(context, "fresh_install_version_code", 0);
    }

    /**
     * Default -1 when unset, which callers can tell apart from any stored number that is not
     * negative.
     */
    public static int getUserRandomNumber(Context context) {
        return preferences.getInt(context, "user_random_number", -1);
    }

    public static boolean setUserRandomNumber(Context context, int userRandomNumber) {
        return preferences.putInt(context, "user_random_number", userRandomNumber);
    }

    public static boolean setLastVersionCode(Context context, int versionCode) {
        return preferences.putInt(context, "last_version_code", versionCode);
    }

    /**
     * Test switches read false until set.
     */
    public static boolean isGtmTestEnabled(Context context){
        return preferences.getBoolean(context, "gtm_test_enabled", false);
    }

    public static boolean setGtmTestEnabled(Context context, boolean enabled){
        return preferences.putBoolean(context, "gtm_test_enabled", enabled);
    }

    public static boolean isFrcTestEnabled(Context context){
        return preferences.getBoolean(context, "frc_test_enabled", false);
    }

    /**
     * Reads the same key with the same default as isFrcTestEnabled, so the two always return the
     * same value.
     */
    public static boolean isFrcTestEnabledFallback(Context context){
        return preferences.getBoolean(context, "frc_test_enabled", false);
    }

    /**
     * There is no increment helper here: the stored count is whatever the caller last passed to
     * setLaunchTimes.
     */
    public static int getLaunchTimes(Context context) {
        return preferences.getInt(context, "launch_times", 0);
    }

    public static boolean setLaunchTimes(Context context, int launchTimes) {
        return preferences.putInt(context, "launch_times", launchTimes);
    }

    // Debug
    public static boolean isDebugEnabled(Context context) {
        return preferences.getBoolean(context, "debug_enabled", false);
    }

    public static boolean setDebugEnabled(Context context, boolean isEnabled){
        return preferences.putBoolean(context, "debug_enabled", isEnabled);
    }

    // Rate this app dialog
    public static boolean isRateNeverShow(Context context) {
        // False until setRateNeverShow runs, and false again after clearRateNeverShow.
        return preferences.getBoolean(context, "rate_never_show", false);
    }

    // Rate this app dialog
    public static boolean setRateNeverShow(Context context) {
        // Sets the flag to true; clearRateNeverShow, on the debug screen, clears it.
        return preferences.putBoolean(context, "rate_never_show", true);
    }

    /**
     * Writes false instead of removing the key, so later reads match a flag that was never set.
     */
    public static boolean clearRateNeverShow(Context context) {
        return preferences.putBoolean(context, "rate_never_show", false);
    }

    // Temperature Unit
    public static int getTemperatureUnit(Context context) {
        // Default 2 when unset; this class gives the unit values no meaning.
        return preferences.getInt(context, "temperature_unit", 2);
    }

    public static boolean setTemperatureUnit(Context context, int type) {
        return preferences.putInt(context, "temperature_unit", type);
    }

    // Total saved space
    public static long getSavedSpaceSum(Context context) {
        // Starts at 0; this class can only read the sum or reset it to 0.
        return preferences.getLong(context, "saved_space_sum", 0L);
    }

    public static boolean resetSavedSpaceSum(Context context) {
        return preferences.putLong(context, "saved_space_sum", 0L);
    }

    // Fake Region
    public static String getFakeRegion(Context context) {
        // Null when unset, so callers must handle a missing region.
        return preferences.getString(context, "fake_region", null);
    }

    public static boolean setFakeRegion(Context context, String region) {
        return preferences.putString(context, "fake_region", region);
    }

    // Channel
    public static int getChannelId(Context context){
        // Default 0 equals the id of Channel.Global in ChannelHelper, so an unset channel reads as
        // Global.
        return preferences.getInt(context, "channel_id", 0);
    }

    public static boolean setChannelId(Context context, int channelId){
        return preferences.putInt(context, "channel_id", channelId);
    }

    public static String getPromotionSource(Context context){
        return preferences.getString(context, "promotion_source", null);
    }

    /**
     * The put result is dropped, as in the other void setters, so a failed write goes unseen by
     * the caller.
     */
    public static void setPromotionSource(Context context, String promotionSource){
        preferences.putString(context, "promotion_source", promotionSource);
    }

    public static boolean setAlwaysShowAds(Context context, boolean alwaysShowAds){
        return preferences.putBoolean(context, "always_show_ads", alwaysShowAds);
    }

    public static boolean isAlwaysShowAds(Context context){
        return preferences.getBoolean(context, "always_show_ads", false);
    }

    public static boolean isShowToastWhenShowAd(Context context){
        return preferences.getBoolean(context, "show_toast_when_show_ad", false);
    }

    public static void setShowToastWhenShowAd(Context context, boolean show){
        preferences.putBoolean(context, "show_toast_when_show_ad", show);
    }

    public static boolean isDeveloperDoorOpened(Context context){
        return preferences.getBoolean(context, "developer_door_opened", false);
    }

    /**
     * Only ever writes true; no method in this class sets the flag back to false.
     */
    public static void openDeveloperDoor(Context context){
        preferences.putBoolean(context, "developer_door_opened", true);
    }

    public static boolean isUseStagingServer(Context context){
        return preferences.getBoolean(context, "use_staging_server", false);
    }

    public static void setUseStagingServer(Context context, boolean use){
        preferences.putBoolean(context, "use_staging_server", use);
    }

    /**
     * Each enable prompt has its own flag, false until set, so the charge monitor and auto boost
     * prompts are tracked separately.
     */
    public static boolean setShownEnablePromptForChargeMonitor(Context context, boolean isShown) {
        return preferences.putBoolean(context, "has_shown_enable_prompt_for_charge_monitor", isShown);
    }

    public static boolean hasShownEnablePromptForChargeMonitor(Context context) {
        return preferences.getBoolean(context, "has_shown_enable_prompt_for_charge_monitor", false);
    }

    public static boolean setShownEnablePromptForAutoBoost(Context context, boolean isShown) {
        return preferences.putBoolean(context, "has_shown_enable_prompt_for_auto_boost", isShown);
    }

    public static boolean hasShownEnablePromptForAutoBoost(Context context) {
        return preferences.getBoolean(context, "has_shown_enable_prompt_for_auto_boost", false);
    }

    public static boolean isAlwaysOptimizeEnabled(Context context) {
        return preferences.getBoolean(context, "always_optimize_enabled", false);
    }

    public static boolean setAlwaysOptimizeEnabled(Context context, boolean isEnable) {
        return preferences.putBoolean(context, "always_optimize_enabled", isEnable);
    }

    /**
     * Defaults to 0; the stored count is whatever was last passed to setTaskResultShowTimes.
     */
    public static int getTaskResultShowTimes(Context context) {
        return preferences.getInt(context, "task_result_show_times", 0);
    }

    public static void setTaskResultShowTimes(Context context, int showTimes) {
        preferences.putInt(context, "task_result_show_times", showTimes);
    }

    /**
     * Default 0L when no count was stored.
     */
    public static long getOperationCountWhenShowRateDialog(Context context) {
        return preferences.getLong(context, "operation_count_when_show_rate_dialog", 0L);
    }

    public static boolean setOperationCountWhenShowRateDialog(
            Context context, long operationCountWhenShowRateDialog)
    {
        return preferences.putLong(
                context, "operation_count_when_show_rate_dialog", operationCountWhenShowRateDialog);
    }

    public static boolean hasTriedToAddShortcut(Context context) {
        return preferences.getBoolean(context, "has_tried_to_add_shortcut", false);
    }

    /**
     * Only ever sets true; unlike the rate flag, nothing here clears it.
     */
    public static boolean markTriedToAddShortcut(Context context) {
        return preferences.putBoolean(context, "has_tried_to_add_shortcut", true);
    }

    // Always add shortcut
    public static boolean isAlwaysAddShortcutEnabled(Context context){
        return preferences.getBoolean(context, "always_add_shortcut_enabled", false);
    }

    public static boolean setAlwaysAddShortcutEnabled(Context context, boolean enable){
        return preferences.putBoolean(context, "always_add_shortcut_enabled", enable);
    }

    /**
     * There is no setter for this key in this class, so unless the store already holds a value
     * this returns the default true; the style getter below likewise defaults to 1.
     */
    @Deprecated
    public static boolean isNotificationToolbarEnabled(Context context) {
        return preferences.getBoolean(context, "notification_toolbar_enabled", true);
    }

    @Deprecated
    public static int getNotificationToolbarStyle(Context context) {
        return preferences.getInt(context, "notification_toolbar_style", 1);
    }

    /**
     * Default -1L when no time was stored, so a negative result means no clean has been recorded.
     */
    public static long getLastCleanPackageToNameDbTime(Context context) {
        return preferences.getLong(context, "last_clean_package_to_name_db_time", -1L);
    }

    public static boolean setLastCleanPackageToNameDbTime(Context context, long lastCleanPackageToNameDbTime) {
        return preferences.putLong(context, "last_clean_package_to_name_db_time", lastCleanPackageToNameDbTime);
    }

    public static boolean hasTrackedDInfo(Context context) {
        return preferences.getBoolean(context, "has_tracked_d_info", false);
    }
    /**
     * Only ever sets true, like markTriedToAddShortcut.
     */
    public static boolean markTrackedDInfo(Context context) {
        return preferences.putBoolean(context, "has_tracked_d_info", true);
    }

    /**
     * Shared store for every key above. As a static final field it is set during class
     * initialization, before any of these static methods can run.
     */
    private static final ConfigProxy preferences = new ConfigProxy("main");

    /**
     * Removes every stored main setting, so each one reads its default again.
     */
    public static boolean clearAll(Context context) {
        // commit writes synchronously and returns whether it succeeded; afterwards isFirstInstall
        // reports true again because version_code reads 0.
        return preferences.getEditor(context).clear().commit();
    }
}
