package com.alsato.boost.cpucooler.business;

import android.content.Context;

import com.alsato.boost.cpucooler.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.model.CpuTemperatureEvent;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.ScanResult;
import com.welvelix.common.ThLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows the CPU temperature and cools the CPU down by stopping the running apps that heat it.
 */
public final class CpuCoolerController {

    private static final ThLogger logger = ThLogger.forClass(CpuCoolerController.class);

    /**
     * The temperature a phone settles at with nothing running; a cool-down never promises less.
     */
    static final float IDLE_TEMPERATURE = 30.0F;

    /**
     * Share of the way down to IDLE_TEMPERATURE that a cool-down is counted as gaining: the sensor
     * itself cannot show a drop right after the apps stop.
     */
    static final float COOL_DOWN_RATIO = 0.2F;

    private final Context context;
    private final CpuTemperatureSensor sensor;

    public CpuCoolerController(Context context) {
        this.context = context.getApplicationContext();
        this.sensor = CpuTemperatureSensor.getInstance(this.context);
    }

    /**
     * The temperature to show now, in degrees Celsius (NaN without a reading).
     */
    public float getTemperature() {
        return sensor.getTemperature();
    }

    /**
     * Posts the current temperature as a CpuTemperatureEvent.
     */
    public void requestTemperatureUpdate() {
        float temperature = getTemperature();
        if (!Float.isNaN(temperature)) {
            EventBus.getDefault().post(new CpuTemperatureEvent(temperature));
        }
    }

    /**
     * Stops the running apps, records the cool-down and returns the temperature drop in degrees
     * Celsius. Runs off the main thread.
     */
    public Float coolDown() {
        float temperature = sensor.readTemperature();
        PhoneBoostManager phoneBoostManager = PhoneBoostManager.getInstance(context);
        ScanResult scanResult = phoneBoostManager.scanRunningApps(null);
        phoneBoostManager.cleanRunningApps(scanResult.apps);
        logger.logDebug("Stopped " + scanResult.apps.size() + " apps to cool down from " + temperature);

        float drop = Float.isNaN(temperature) ? 0.0F : Math.max(0.0F, (temperature - IDLE_TEMPERATURE) * COOL_DOWN_RATIO);
        // One decimal, as the result shows it.
        drop = Math.round(drop * 10) / 10.0F;
        CpuCoolerPrefs.setLastCoolDownTime(context, System.currentTimeMillis());
        if (!Float.isNaN(temperature)) {
            CpuCoolerPrefs.setLastCoolDownTemp(context, temperature - drop);
            EventBus.getDefault().post(new CpuTemperatureEvent(temperature - drop));
        }
        return drop;
    }
}
