/*
 * Reads feature switches and timing values from the remote ConfigManager. Boolean switches use a
 * ConfigKey in group fc with one key name plus the device region from AppHelper, so each switch
 * can differ by region. The interval getters instead read flat fc_ keys with no region. Each
 * method passes its own default, which applies when the config holds no value.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.alsato.boost.common.utils.AppHelper;
import com.welvelix.common.config.ConfigKey;
import com.welvelix.common.config.ConfigManager;

public final class FeatureToggles
{
    public static boolean isChargeMonitorEnabled(Context context)
    {
        ConfigKey configKey = new ConfigKey("fc", new String[]{"ChargeMonitorEnabled"}, AppHelper.getRegion(context));
        // Off by default; the three reminder switches below default to on instead.
        return ConfigManager.getInstance().getBoolean(configKey, false);
    }

    public static boolean isNotificationBarDefaultEnabled(Context context)
    {
        ConfigKey configKey = new ConfigKey("fc", new String[]{"NotificationBarDefaultEnabled"}, AppHelper.getRegion(context));
        return ConfigManager.getInstance().getBoolean(configKey, false);
    }

    public static boolean isAutoBoostEnabled(Context context)
    {
        ConfigKey configKey = new ConfigKey("fc", new String[]{"AutoBoostEnabled"}, AppHelper.getRegion(context));
        return ConfigManager.getInstance().getBoolean(configKey, false);
    }

    public static boolean isBoostReminderEnabled(Context context)
    {
        ConfigKey configKey = new ConfigKey("fc", new String[]{"BoostReminderEnabled"}, AppHelper.getRegion(context));
        // Defaults to true, unlike the charge monitor, notification bar, auto boost and main boost
        // page switches.
        return ConfigManager.getInstance().getBoolean(configKey, true);
    }

    public static boolean isCoolerBoostReminderEnabled(Context context)
    {
        ConfigKey configKey = new ConfigKey("fc", new String[]{"CoolerBoostReminderEnabled"}, AppHelper.getRegion(context));
        return ConfigManager.getInstance().getBoolean(configKey, true);
    }

    public static boolean isBatteryDrainReminderEnabled(Context context)
    {
        ConfigKey configKey = new ConfigKey("fc", new String[]{"BatteryDrainReminderEnabled"}, AppHelper.getRegion(context));
        return ConfigManager.getInstance().getBoolean(configKey, true);
    }

    public static long getChargeMonitorShowInterval()
    {
        ConfigManager configManager = ConfigManager.getInstance();
        // Default 5 * 60 * 1000 = 300000 ms, which is five minutes.
        return configManager.getLong("fc_ChargeMonitorShowInterval", 5 * 60 * 1000);
    }

    public static long getAutoBoostShowInterval()
    {
        ConfigManager configManager = ConfigManager.getInstance();
        // Default 30 * 60 * 1000 = 1800000 ms, which is thirty minutes. The int product is widened
        // to long and stays well inside the int range.
        return configManager.getLong("fc_AutoBoostShowInterval", 30 * 60 * 1000);
    }

    public static long getMemoryBoostNotCleanInterval() {
        ConfigManager configManager = ConfigManager.getInstance();
        // Default 3 * 60 * 1000 = 180000 ms, which is three minutes.
        return configManager.getLong("fc_MemoryBoostNotCleanInterval", 3 * 60 * 1000);
    }

    public static boolean isShowMainBoostPage(Context context)
    {
        ConfigKey configKey = new ConfigKey("fc", new String[]{"ShowMainBoostPage"}, AppHelper.getRegion(context));
        return ConfigManager.getInstance().getBoolean(configKey, false);
    }

    /** The enable-features prompt's charge-screen panel shows while the charge monitor is offered. */
    public static boolean needAccessibilityFeature(Context context)
    {
        // Reads the same fc switch as isChargeMonitorEnabled, so the two always agree.
        return isChargeMonitorEnabled(context);
    }

    /** The enable-features prompt's auto-boost panel shows while auto boost is offered. */
    public static boolean needOverlayFeature(Context context)
    {
        // Reads the same switch as isAutoBoostEnabled.
        return isAutoBoostEnabled(context);
    }
}
