/*
 * Keeps all reminder settings and timestamps in one ConfigProxy store named notification_reminder,
 * each value under its own key with a getter and setter pair. The enabled flags default to true,
 * so a reminder type is on until turned off. Times are System.currentTimeMillis values that
 * default to -1 when never stored, and each setter returns the boolean reported by the store.
 */
package com.alsato.boost.main.reminder;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

/**
 * 功能优化提醒相关的设置
 */
public final class ReminderPrefs {
    /**
     * Shared by every method, so all keys below live in this one store.
     */
    private static final ConfigProxy prefs = new ConfigProxy("notification_reminder");

    /**
     * 获取垃圾清理提醒的频率。
     *
     * @param context Context
     * @return 频率
     */
    public static int getJunkCleanReminderFrequency(Context context) {
        // Defaults to 1 when nothing has been saved; ReminderManager.setFrequency is the writer
        // shown here.
        return prefs.getInt(context, "frequency_junk_clean_reminder", 1);
    }

    /**
     * 设置垃圾清理提醒频率
     *
     * @param context   Context
     * @param frequency 频率
     * @return 是否成功
     */
    public static boolean setJunkCleanReminderFrequency(Context context, int frequency) {
        return prefs.putInt(context, "frequency_junk_clean_reminder", frequency);
    }


    /**
     * Read by PhoneBoostReminder.shouldRemind after its interval and remote config checks; a false
     * value stops that reminder.
     */
    public static boolean isPhoneBoostReminderEnabled(Context context) {
        return prefs.getBoolean(context, "phone_boost_reminder_enabled", true);
    }

    public static boolean setPhoneBoostReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "phone_boost_reminder_enabled", enabled);
    }

    public static boolean isCpuCoolerReminderEnabled(Context context) {
        return prefs.getBoolean(context, "cpu_cooler_reminder_enabled", true);
    }

    public static boolean setCpuCoolerReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "cpu_cooler_reminder_enabled", enabled);
    }

    public static boolean isBatterySaverReminderEnabled(Context context) {
        return prefs.getBoolean(context, "battery_saver_reminder_enabled", true);
    }

    public static boolean setBatterySaverReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "battery_saver_reminder_enabled", enabled);
    }

    /**
     * 加速提醒上一次提醒的时间
     *
     * @param context Context
     * @return 上一次提醒的时间，System.currentTimeMillis
     */
    public static long getLastRemindPhoneBoostTime(Context context) {
        // The -1 default means never reminded: ReminderBase.shouldRemind computes now minus -1,
        // which exceeds any positive interval, so the first check passes the interval test.
        return prefs.getLong(context, "last_remind_phone_boost_time", -1L);
    }

    public static boolean setLastRemindPhoneBoostTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_phone_boost_time", time);
    }

    /**
     * CPU散热降温提醒上一次提醒的时间
     *
     * @param context Context
     * @return 上一次提醒的时间，System.currentTimeMillis
     */
    public static long getLastRemindCpuCoolerTime(Context context) {
        return prefs.getLong(context, "last_remind_cpu_cooler_time", -1L);
    }

    public static boolean setLastRemindCpuCoolerTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_cpu_cooler_time", time);
    }

    /**
     * 耗电应用省电提醒上一次提醒的时间
     *
     * @param context Context
     * @return 上一次提醒的时间，System.currentTimeMillis
     */
    public static long getLastRemindBatterySaverTime(Context context) {
        return prefs.getLong(context, "last_remind_battery_saver_time", -1L);
    }

    public static boolean setLastRemindBatterySaverTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_battery_saver_time", time);
    }

    /**
     * Written through AppLockReminder, whose interval is four days rather than the two-day
     * default.
     */
    public static long getLastRemindAppLockTime(Context context) {
        return prefs.getLong(context, "last_remind_applock_time", -1L);
    }

    public static boolean setLastRemindAppLockTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_applock_time", time);
    }

    /**
     * 已经向用户提醒锁定的次数
     *
     * @param context Context
     * @return 提醒次数
     */
    public static long getRemindAppLockTimes(Context context) {
        // Incremented by AppLockReminder.showNotification after each post the base class reports
        // as successful.
        return prefs.getLong(context, "remind_applock_times", -1L);
    }

    public static boolean setRemindAppLockTimes(Context context, long times) {
        return prefs.putLong(context, "remind_applock_times", times);
    }

    /**
     * 上次优化功能优化提醒的时间
     *
     * @param context Context
     * @return 上一次提醒的时间，System.currentTimeMillis
     */
    public static long getLastRemindTime(Context context) {
        // Kept under its own key, apart from the per-type times above; storing one type's time
        // does not change this value.
        return prefs.getLong(context, "last_remind_time", -1L);
    }

    public static boolean setLastRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_time", time);
    }
}
