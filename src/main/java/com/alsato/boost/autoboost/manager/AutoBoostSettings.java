package com.alsato.boost.autoboost.manager;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

public final class AutoBoostSettings {

    /**
     * All auto boost values live in the "auto_boost" ConfigProxy. Changing a key string below
     * makes earlier stored values read back as their defaults.
     */
    private static final ConfigProxy preferences = new ConfigProxy("auto_boost");

    /**
     * 自动加速面板的开启间隔
     *
     * @param context context
     * @return 间隔时间
     */
    public static long getAutoBoostLauncherInterval(Context context) {
        // Returns 0 until an interval has been stored.
        return preferences.getLong(context, "auto_boost_launcher_interval", 0);
    }

    /**
     * 设置自动加速面板间隔时间
     *
     * @param context  context
     * @param interval 时间
     */
    public static void setAutoBoostLauncherInterval(Context context, long interval) {
        preferences.putLong(context, "auto_boost_launcher_interval", interval);
    }

    /**
     * 上次开启自动加速面板的时间
     *
     * @param context context
     * @param time    时间
     */
    public static void setLastOpenAutoBoostTime(Context context, long time) {
        // AutoBoostManager stores System.currentTimeMillis() here each time a scan completes.
        preferences.putLong(context, "last_open_auto_boost_time", time);
    }

    /**
     * 是否启用自动加速
     *
     * @param context context
     * @return true自动加速是启用的
     */
    public static boolean isAutoBoostEnabled(Context context) {
        // Stays off until it is explicitly enabled.
        return preferences.getBoolean(context, "auto_boost_enable", false);
    }

    /**
     * 设置是否启用自动加速
     *
     * @param context context
     * @param enable  true表示启用
     */
    public static void setAutoBoostEnabled(Context context, boolean enable) {
        preferences.putBoolean(context, "auto_boost_enable", enable);
    }
}
