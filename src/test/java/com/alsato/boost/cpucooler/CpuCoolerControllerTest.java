/*
 * Tests the temperature sensor and the controller reached through CpuCoolerManager, with the same
 * activity-manager shadow as the screen tests. Without any battery broadcast the sensor reports
 * itself unavailable. With a 45 degree reading and one running app, a single coolDown call returns
 * the drop, kills the app and stores the lowered temperature. Backdating the stored cool-down time
 * then makes the sensor unavailable while it reports the stored value.
 */
package com.alsato.boost.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.alsato.boost.cpucooler.business.CpuTemperatureSensor;
import com.alsato.boost.phoneboost.BoostTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class CpuCoolerControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only the shared support state is reset here; no battery broadcast is sent, so each test
        // decides whether a reading exists.
        BoostTestSupport.reset();
    }

    @Test
    public void withoutAReadingThereIsNothingToCool() {
        assertFalse(CpuTemperatureSensor.getInstance(context).isAvailable());
    }

    @Test
    public void coolDownStopsRunningAppsRecordsTheDropAndThenCountsAsCooled() {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 450));
        BoostTestSupport.installApp(context, "com.example.game", "Game", false);
        BoostTestSupport.runApp(context, "com.example.game", 102, 80_000);
        CpuTemperatureSensor sensor = CpuTemperatureSensor.getInstance(context);
        assertTrue(sensor.isAvailable());
        assertEquals(45.0F, sensor.getTemperature(), 0.01F);

        // coolDown returns the degrees dropped and, as the checks below show, also stops the
        // running apps and writes the new temperature to CpuCoolerPrefs.
        float drop = CpuCoolerManager.getInstance(context).cpuCoolerController.coolDown();

        // A share of the way down to the idle 30 degrees: (45 - 30) * 0.2.
        assertEquals(3.0F, drop, 0.01F);
        assertEquals(Arrays.asList("com.example.game"), BoostTestSupport.BoostShadowActivityManager.killedPackages);
        // 45 - 3 = 42 is stored as the last cool-down temperature.
        assertEquals(42.0F, CpuCoolerPrefs.getLastCoolDownTemp(context), 0.01F);
        // Still the screen's own cool-down; once that has run its course the CPU counts as cooled.
        assertTrue(sensor.isAvailable());
        // Once the cool-down is a minute old, the sensor turns unavailable and returns the stored
        // 42 instead of the live 45.
        CpuCoolerPrefs.setLastCoolDownTime(context, System.currentTimeMillis() - 60_000);
        assertFalse(sensor.isAvailable());
        assertEquals(42.0F, sensor.getTemperature(), 0.01F);
    }
}
