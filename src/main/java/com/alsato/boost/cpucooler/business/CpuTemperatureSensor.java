package com.alsato.boost.cpucooler.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.alsato.boost.cpucooler.CpuCoolerPrefs;

/**
 * Reads the device temperature. The source is the temperature extra (tenths of a degree Celsius)
 * of the sticky battery broadcast, which every device keeps up to date.
 */
public final class CpuTemperatureSensor {

    /**
     * After a cool-down, no new one is offered for this long: the CPU counts as already cooled.
     */
    static final long COOL_DOWN_QUIET_INTERVAL = 5 * 60 * 1000L;

    /**
     * How long the cooling screen runs after its cool-down is recorded (the 4 s fade and the result
     * icon). A cool-down younger than this is the one still on screen: it does not yet count.
     */
    static final long COOLING_RUN_DURATION = 10 * 1000L;

    @SuppressLint("StaticFieldLeak")
    private static volatile CpuTemperatureSensor instance;

    private final Context context;

    private CpuTemperatureSensor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CpuTemperatureSensor getInstance(Context context) {
        if (instance == null) {
            synchronized (CpuTemperatureSensor.class) {
                if (instance == null) {
                    instance = new CpuTemperatureSensor(context);
                }
            }
        }
        return instance;
    }

    /**
     * The current reading in degrees Celsius, or NaN when the device gives none.
     */
    public float readTemperature() {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null || !batteryStatus.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            return Float.NaN;
        }
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
    }

    /**
     * Whether there is something to cool: a reading exists and no earlier cool-down ran within
     * COOL_DOWN_QUIET_INTERVAL (otherwise the CPU counts as already cooled).
     */
    public boolean isAvailable() {
        if (Float.isNaN(readTemperature())) {
            return false;
        }
        return !isRecentlyCooled();
    }

    /**
     * The temperature to show: the reading, but within the quiet interval after a cool-down no
     * more than the temperature that cool-down reached.
     */
    public float getTemperature() {
        float temperature = readTemperature();
        if (isRecentlyCooled() && !Float.isNaN(temperature)) {
            return Math.min(temperature, CpuCoolerPrefs.getLastCoolDownTemp(context));
        }
        return temperature;
    }

    boolean isRecentlyCooled() {
        long sinceLastCoolDown = System.currentTimeMillis() - CpuCoolerPrefs.getLastCoolDownTime(context);
        return sinceLastCoolDown >= COOLING_RUN_DURATION && sinceLastCoolDown < COOL_DOWN_QUIET_INTERVAL;
    }
}
