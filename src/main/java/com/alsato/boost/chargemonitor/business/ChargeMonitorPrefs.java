/*
 * Reads and writes every charge monitor setting and stored timestamp in one private
 * SharedPreferences file, each under its own key with a default used until a value is written.
 * Setters use apply, so the disk write happens in the background while later reads in the same
 * process already see the new value. Times are wall-clock milliseconds and intervals are in
 * milliseconds.
 */
package com.alsato.boost.chargemonitor.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stored settings and state of the charge monitor.
 */
public final class ChargeMonitorPrefs {
    private static final String PREFS_NAME = "charge_monitor";

    private static final String KEY_ENABLED = "charge_monitor_enabled";
    private static final String KEY_OVERCHARGE_ALERT_ENABLED = "overcharge_alert_enabled";
    private static final String KEY_RINGTONE_URI = "ringtone_uri";
    private static final String KEY_CHARGE_REPORT_INTERVAL = "charge_report_interval";
    private static final String KEY_CHARGE_MONITOR_INTERVAL = "charge_monitor_interval";
    private static final String KEY_FAKE_BATTERY_PERCENT = "fake_battery_percent";
    private static final String KEY_LAST_OVERCHARGE_ALERT_TIME = "last_overcharge_alert_time";
    private static final String KEY_SHOW_INTERVAL = "show_interval";
    private static final String KEY_LAST_SHOW_TIME = "last_show_time";

    private ChargeMonitorPrefs() {
    }

    /**
     * The file is looked up on each call; the framework returns the same instance for a given
     * name, so callers can pass any context.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        // Off by default, so the charging screen stays closed until the user enables the monitor.
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isOverchargeAlertEnabled(Context context) {
        return prefs(context).getBoolean(KEY_OVERCHARGE_ALERT_ENABLED, false);
    }

    public static void setOverchargeAlertEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_OVERCHARGE_ALERT_ENABLED, enabled).apply();
    }

    /**
     * Null until a ringtone is chosen.
     */
    public static Uri getRingtoneUri(Context context) {
        String uri = prefs(context).getString(KEY_RINGTONE_URI, null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void setRingtoneUri(Context context, Uri uri) {
        // toString is called on the argument, so uri must not be null; a null argument throws
        // NullPointerException.
        prefs(context).edit().putString(KEY_RINGTONE_URI, uri.toString()).apply();
    }

    /**
     * Least time between two overcharge alerts, 5 minutes by default.
     */
    public static long getChargeReportInterval(Context context) {
        // 5 * 60 * 1000 = 300000 ms.
        return prefs(context).getLong(KEY_CHARGE_REPORT_INTERVAL, 5 * 60 * 1000L);
    }

    public static void setChargeReportInterval(Context context, long interval) {
        prefs(context).edit().putLong(KEY_CHARGE_REPORT_INTERVAL, interval).apply();
    }

    /**
     * Time between two checks of the running monitor, 1 minute by default.
     */
    public static long getChargeMonitorInterval(Context context) {
        // 60 * 1000 = 60000 ms. The value is read again before each repost of the check, so a
        // change needs no restart of the monitor.
        return prefs(context).getLong(KEY_CHARGE_MONITOR_INTERVAL, 60 * 1000L);
    }

    public static void setChargeMonitorInterval(Context context, long interval) {
        prefs(context).edit().putLong(KEY_CHARGE_MONITOR_INTERVAL, interval).apply();
    }

    /**
     * -1 when no fake percent is set.
     */
    public static int getFakeBatteryPercent(Context context) {
        // BatteryHelper uses any value from 0 up instead of the real level, so writing -1 turns
        // the fake off; values above 100 pass through unchanged.
        return prefs(context).getInt(KEY_FAKE_BATTERY_PERCENT, -1);
    }

    public static void setFakeBatteryPercent(Context context, int percent) {
        prefs(context).edit().putInt(KEY_FAKE_BATTERY_PERCENT, percent).apply();
    }

    public static long getLastOverchargeAlertTime(Context context) {
        // 0 means no alert yet, so the first full check passes the interval test at once.
        return prefs(context).getLong(KEY_LAST_OVERCHARGE_ALERT_TIME, 0L);
    }

    public static void setLastOverchargeAlertTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_OVERCHARGE_ALERT_TIME, time).apply();
    }

    /**
     * Least time between two openings of the charging screen.
     */
    public static long getShowInterval(Context context) {
        // With the default of 0, the charging screen opens on every power connect, unless the
        // clock stands behind the last show time.
        return prefs(context).getLong(KEY_SHOW_INTERVAL, 0L);
    }

    public static void setShowInterval(Context context, long interval) {
        prefs(context).edit().putLong(KEY_SHOW_INTERVAL, interval).apply();
    }

    public static long getLastShowTime(Context context) {
        // 0 means never shown; onPowerConnected skips the interval test in that case.
        return prefs(context).getLong(KEY_LAST_SHOW_TIME, 0L);
    }

    public static void setLastShowTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_SHOW_TIME, time).apply();
    }
}
