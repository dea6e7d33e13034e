/*
 * Robolectric tests of the charge monitor. Battery and power broadcasts go through the test
 * Application, and the main looper is drained after each one, so the monitor's receivers, the
 * "charge_sessions" preferences and the screens have reacted before anything is asserted. The
 * tests follow one plug-in/plug-out cycle, turn the monitor off from the settings switch, read the
 * charging screen's texts, and serve fake notification sounds through a content provider to check
 * which one the settings list stores and marks. The manager singleton is cleared before each test
 * and the RxJava hooks are reset after it.
 */
package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.ReadOnlyTestProvider;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;
import com.welvelix.apphider.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorTest {
    private Application app;

    @Before
    public void setUp() {
        // The manager keeps the Application of the first test; each test gets a new one.
        ReflectionHelpers.setStaticField(ChargeMonitorManager.class, "instance", null);
        // Taken after the reset, so that getInstance(app) in each test builds a manager bound to
        // this test's Application.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Removes the trampoline IO scheduler that the ringtone test installs, so later tests get
        // the normal IO scheduler back.
        RxJavaPlugins.reset();
    }

    /**
     * The level reads as a percent because the scale is fixed at 100, and the temperature is in
     * tenths of a degree as BatteryManager reports it, so 315 means 31.5.
     */
    private void sendBattery(int level, int status, int temperatureTenths) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        // Sent sticky, so the last status stays available to receivers registered later, such as a
        // screen opened after this call.
        app.sendStickyBroadcast(intent);
        // Draining the main looper delivers the broadcast to the registered receivers before the
        // helper returns; without it the assertions would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendPower(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plugInThenOut_recordsOneSessionWithBothPercents() {
        ChargeMonitorPrefs.setEnabled(app, true);
        // The battery reads 30% before monitoring starts, and the test expects this level to
        // become the session's start percent.
        sendBattery(30, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        ChargeMonitorManager.getInstance(app).startMonitor();

        // The session runs as connect, then a charging update to 85%, then disconnect: one full
        // session from 30 to 85.
        sendPower(Intent.ACTION_POWER_CONNECTED);
        sendBattery(85, BatteryManager.BATTERY_STATUS_CHARGING, 320);
        sendPower(Intent.ACTION_POWER_DISCONNECTED);

        SharedPreferences sessions = app.getSharedPreferences("charge_sessions", Context.MODE_PRIVATE);
        assertEquals(30, sessions.getInt("last_start_battery_percent", -1));
        assertEquals(85, sessions.getInt("last_end_battery_percent", -1));
        // After the disconnect, no session may stay open.
        assertNull(ChargeMonitorManager.getInstance(app).currentSession);
        // Enabled: plugging in opened the charging screen.
        assertEquals(ChargeMonitorActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void monitorTurnedOff_plugInOpensNothing() {
        ChargeMonitorManager manager = ChargeMonitorManager.getInstance(app);
        // The monitor is enabled through the manager first, so that the settings switch is the
        // only thing that can turn it off.
        manager.setEnabled(true);
        ChargeMonitorSettingActivity settings = Robolectric.buildActivity(ChargeMonitorSettingActivity.class).setup().get();
        ((android.widget.CompoundButton) settings.findViewById(R.id.charge_monitor_setting_enable)).setChecked(false);

        // With the switch off, plugging in must neither start the charging screen nor open a
        // session.
        sendPower(Intent.ACTION_POWER_CONNECTED);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(manager.currentSession);
    }

    @Test
    public void chargingScreen_showsLevelAndTemperatureOfBatteryBroadcast() {
        // Sent before the screen exists; because the broadcast is sticky, it is still there when
        // the screen starts.
        sendBattery(64, BatteryManager.BATTERY_STATUS_CHARGING, 315);
        // 1 is Celsius.
        com.alsato.boost.common.AppSettings.setTemperatureUnit(app, 1);

        ChargeMonitorActivity activity = Robolectric.buildActivity(ChargeMonitorActivity.class).setup().get();
        // Advances the main looper clock by four seconds, so delayed work the screen posted at
        // start has run before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("64%", ((TextView) activity.findViewById(R.id.sy)).getText().toString());
        // The 315 tenths shown in Celsius: 315 / 10 = 31.5, so the text is "31.5°C".
        assertEquals("31.5°C", ((TextView) activity.findViewById(R.id.ve)).getText().toString());
        // With the status set to charging, the status field is expected to show the m6 string.
        assertEquals(activity.getString(R.string.m6), ((TextView) activity.findViewById(R.id.t0)).getText().toString());
    }

    /** The host's media store: two playable notification sounds on internal storage, none on external. */
    public static final class NotificationSounds extends ReadOnlyTestProvider {
        /**
         * The title at index i is served as row id i + 1, so "Chime" is id 1 and "Ping" is id 2.
         */
        private static final String[] TITLES = {"Chime", "Ping"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI without an "internal" path segment, such as the external audio table, gets
            // the empty cursor.
            if (!uri.getPathSegments().contains("internal")) {
                return cursor;
            }
            String rowId = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
            for (int i = 0; i < TITLES.length; i++) {
                // For rowId "2": i = 0 gives "1" and is skipped, while i = 1 gives "2" and is
                // kept, so only "Ping" is returned.
                if (rowId != null && !rowId.equals(String.valueOf(i + 1))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // The _ID column gets the numeric id, and every other requested column,
                    // whatever its name, gets the title.
                    row[c] = MediaStore.MediaColumns._ID.equals(projection[c]) ? (Object) (i + 1) : TITLES[i];
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * Reaches the settings the way the user does: build the charging screen, click its j2 view,
     * then build the settings activity from the intent that click started.
     */
    private ChargeMonitorSettingActivity openRingtoneSettings() {
        ChargeMonitorActivity chargeScreen = Robolectric.buildActivity(ChargeMonitorActivity.class).setup().get();
        chargeScreen.findViewById(R.id.j2).performClick();
        Intent intent = shadowOf(chargeScreen).getNextStartedActivity();
        ChargeMonitorSettingActivity activity =
                Robolectric.buildActivity(ChargeMonitorSettingActivity.class, intent).setup().get();
        // Lets main-looper work queued during startup run, so the ringtone list can fill before
        // its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View ringtoneRow(ChargeMonitorSettingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.charge_monitor_setting_ringtones);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a position with no bound view, and
        // reading itemView would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ringtoneList_offersHostNotificationSoundsAndStoresTheChosenOne() {
        Robolectric.setupContentProvider(NotificationSounds.class, MediaStore.AUTHORITY);
        // ShadowMediaPlayer throws for a data source it has no media info for. Each sound the
        // provider serves (ids 1 and 2) therefore gets info: 1000 ms long with no preparation
        // delay.
        for (int id = 1; id <= 2; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://media/internal/audio/media/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Work subscribed on the Rx IO scheduler now runs at once on the calling thread, so the
        // list fills without waiting on a background thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        ChargeMonitorSettingActivity activity = openRingtoneSettings();
        // Row 0 is "none", then the host's sounds in its order.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.charge_monitor_setting_ringtones))
                .getAdapter().getItemCount());
        assertEquals("Chime", ((TextView) ringtoneRow(activity, 1).findViewById(R.id.tn)).getText().toString());
        View ping = ringtoneRow(activity, 2);
        assertEquals("Ping", ((TextView) ping.findViewById(R.id.tn)).getText().toString());
        // Turned off just before the click, so the later check shows that choosing a sound is what
        // turns the monitor on.
        ChargeMonitorManager.getInstance(app).setEnabled(false);
        // Row 2 is "Ping", served as id 2, so the stored URI must end in /2.
        ping.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Uri.parse("content://media/internal/audio/media/2"), ChargeMonitorPrefs.getRingtoneUri(app));
        // Choosing a sound turns the monitor on.
        assertTrue(ChargeMonitorPrefs.isEnabled(app));
        // Only the chosen row shows its hi view; the other row keeps it invisible rather than
        // gone.
        assertEquals(View.VISIBLE, ringtoneRow(activity, 2).findViewById(R.id.hi).getVisibility());
        assertEquals(View.INVISIBLE, ringtoneRow(activity, 1).findViewById(R.id.hi).getVisibility());
        // Opened again, the screen marks the stored sound.
        activity.finish();
        // A fresh settings screen must read the stored URI back and mark row 2 again.
        ChargeMonitorSettingActivity reopened = openRingtoneSettings();
        assertEquals(View.VISIBLE, ringtoneRow(reopened, 2).findViewById(R.id.hi).getVisibility());
    }
}
