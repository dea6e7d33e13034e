package com.alsato.boost.chargemonitor.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.welvelix.common.ThLogger;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryHelper {
    private static final ThLogger logger = ThLogger.forClass(BatteryHelper.class);

    private BatteryHelper() {
    }

    /**
     * The last battery broadcast, or null when none was sent yet.
     */
    public static Intent getBatteryStatus(Context context) {
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The battery level in percent. A fake percent set on the developer screen wins; 0 when the
     * level is unknown.
     */
    public static int getBatteryPercent(Context context) {
        int fakePercent = ChargeMonitorPrefs.getFakeBatteryPercent(context);
        if (fakePercent >= 0) {
            return fakePercent;
        }
        Intent status = getBatteryStatus(context);
        if (status == null) {
            logger.logWarn("No battery status");
            return 0;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 0;
        }
        return level * 100 / scale;
    }

    /**
     * True while the battery charges or is full on the charger.
     */
    public static boolean isCharging(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return false;
        }
        int state = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Battery temperature in degrees Celsius, or Float.NaN when unknown.
     */
    public static float getTemperature(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null || !status.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            return Float.NaN;
        }
        // The extra is given in tenths of a degree.
        return status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /**
     * One of the BatteryManager.BATTERY_HEALTH_* values.
     */
    public static int getHealth(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return BatteryManager.BATTERY_HEALTH_UNKNOWN;
        }
        return status.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
    }
}
