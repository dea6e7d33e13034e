package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.welvelix.apphider.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorTest {
    private Application app;

    @Before
    public void setUp() {
        // The manager keeps the Application of the first test; each test gets a new one.
        // Without MainApplication no log tags are registered, and ThLogger.forClass gives null.
        for (Class<?> type : new Class<?>[]{ChargeMonitorManager.class, ChargeMonitorActivity.class,
                com.alsato.boost.chargemonitor.business.BatteryHelper.class,
                com.alsato.boost.chargemonitor.business.EventLogger.class,
                com.alsato.boost.chargemonitor.receiver.PowerConnectionReceiver.class,
                com.welvelix.common.ad.AdManager.class}) {
            com.welvelix.common.ThLogger.registerTag(type, "");
        }
        ReflectionHelpers.setStaticField(ChargeMonitorManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    private void sendBattery(int level, int status, int temperatureTenths) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendPower(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plugInThenOut_recordsOneSessionWithBothPercents() {
        ChargeMonitorPrefs.setEnabled(app, true);
        sendBattery(30, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        ChargeMonitorManager.getInstance(app).startMonitor();

        sendPower(Intent.ACTION_POWER_CONNECTED);
        sendBattery(85, BatteryManager.BATTERY_STATUS_CHARGING, 320);
        sendPower(Intent.ACTION_POWER_DISCONNECTED);

        SharedPreferences sessions = app.getSharedPreferences("charge_sessions", Context.MODE_PRIVATE);
        assertEquals(30, sessions.getInt("last_start_battery_percent", -1));
        assertEquals(85, sessions.getInt("last_end_battery_percent", -1));
        assertNull(ChargeMonitorManager.getInstance(app).currentSession);
        // Enabled: plugging in opened the charging screen.
        assertEquals(ChargeMonitorActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void monitorTurnedOff_plugInOpensNothing() {
        ChargeMonitorManager manager = ChargeMonitorManager.getInstance(app);
        manager.setEnabled(true);
        manager.setEnabled(false);

        sendPower(Intent.ACTION_POWER_CONNECTED);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(manager.currentSession);
    }

    @Test
    public void chargingScreen_showsLevelAndTemperatureOfBatteryBroadcast() {
        sendBattery(64, BatteryManager.BATTERY_STATUS_CHARGING, 315);
        // 1 is Celsius.
        com.alsato.boost.common.AppSettings.setTemperatureUnit(app, 1);

        ChargeMonitorActivity activity = Robolectric.buildActivity(ChargeMonitorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("64%", ((TextView) activity.findViewById(R.id.sy)).getText().toString());
        assertEquals("31.5°C", ((TextView) activity.findViewById(R.id.ve)).getText().toString());
        assertEquals(activity.getString(R.string.m6), ((TextView) activity.findViewById(R.id.t0)).getText().toString());
    }
}
