/*
 * Tracks charging from the moment the power is connected until it is removed. startMonitor
 * registers a receiver for power connect and disconnect broadcasts, and starts the inner Monitor
 * when the battery already charges. onPowerConnected opens a ChargeSession, starts the Monitor and
 * may open the charging screen; finishChargeSession stores that session once the caller has filled
 * in its end values. While the Monitor runs, it posts a ChargeStatusChangedEvent on each battery
 * broadcast and calls checkOvercharge at intervals, which plays the stored ringtone when the
 * battery is full. The text getters read BatteryHelper on every call and format its values for
 * display.
 */
package com.alsato.boost.chargemonitor.business;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.chargemonitor.receiver.PowerConnectionReceiver;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.common.AppSettings;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the charge monitor: the receiver of the power broadcasts, the current charge session, the
 * monitor that follows the battery while charging, and the texts the charging screen shows.
 */
public class ChargeMonitorManager {
    private static final ThLogger logger = ThLogger.forClass(ChargeMonitorManager.class);

    /**
     * Below this percent the charger runs fast charging; from it up to full, continuous charging.
     */
    private static final int FAST_CHARGING_LIMIT_PERCENT = 80;

    /**
     * This preferences file is separate from ChargeMonitorPrefs and keeps only the last finished
     * session, because each finishChargeSession overwrites the same four keys.
     */
    private static final String PREFS_CHARGE_SESSIONS = "charge_sessions";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built object;
     * the leak warning is suppressed because only the application context is kept.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ChargeMonitorManager instance;

    public final Context context;
    public final Monitor monitor;
    /**
     * The session from power connected to power disconnected; null while unplugged.
     */
    public ChargeSession currentSession;

    private PowerConnectionReceiver powerConnectionReceiver;

    private ChargeMonitorManager(Context context) {
        this.context = context.getApplicationContext();
        this.monitor = new Monitor();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ChargeMonitorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChargeMonitorManager.class) {
                if (instance == null) {
                    instance = new ChargeMonitorManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registers the receiver of the power broadcasts. When the phone already charges, the monitor
     * starts at once.
     */
    public final synchronized void startMonitor() {
        // The receiver is registered at most once, so repeated startMonitor calls, such as several
        // setEnabled(true) calls, do not stack registrations.
        if (powerConnectionReceiver == null) {
            powerConnectionReceiver = new PowerConnectionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            context.registerReceiver(powerConnectionReceiver, filter);
            logger.logDebug("Power connection receiver registered");
        }
        // A charger plugged in before registration gives no connect broadcast to wait for, so the
        // monitor starts here; no session is opened in that case and currentSession stays null.
        if (BatteryHelper.isCharging(context)) {
            monitor.start();
        }
    }

    public final synchronized void stopMonitor() {
        if (powerConnectionReceiver != null) {
            context.unregisterReceiver(powerConnectionReceiver);
            powerConnectionReceiver = null;
            logger.logDebug("Power connection receiver unregistered");
        }
        // Monitor.stop returns early when the monitor is not running, so it is called whatever the
        // receiver state was.
        monitor.stop();
        // The open session is dropped without being written by finishChargeSession.
        currentSession = null;
    }

    /**
     * The flag is stored first, then the monitor starts or stops; onPowerConnected reads the same
     * flag to decide whether the charging screen opens.
     */
    public final void setEnabled(boolean enabled) {
        ChargeMonitorPrefs.setEnabled(context, enabled);
        if (enabled) {
            startMonitor();
        } else {
            stopMonitor();
        }
    }

    public final void enable() {
        setEnabled(true);
    }

    /**
     * Begins a charge session, starts the monitor and opens the charging screen, unless it was
     * shown less than the show interval ago.
     */
    public final void onPowerConnected() {
        // The session and the monitor start even when the charge monitor is disabled; the enabled
        // flag below only decides whether the charging screen opens.
        ChargeSession session = new ChargeSession();
        session.startTime = System.currentTimeMillis();
        // When a fake percent is set, the session starts from that value rather than the real
        // level.
        session.startBatteryPercent = BatteryHelper.getBatteryPercent(context);
        currentSession = session;
        monitor.start();

        if (!ChargeMonitorPrefs.isEnabled(context)) {
            return;
        }
        long now = System.currentTimeMillis();
        long lastShowTime = ChargeMonitorPrefs.getLastShowTime(context);
        // A lastShowTime of 0 means never shown, so the first connect always opens the screen.
        // Example: with an interval of 600000, a show at 1000000 and a connect at 1300000, the gap
        // is 300000 < 600000, so the screen stays closed.
        if (lastShowTime > 0 && now - lastShowTime < ChargeMonitorPrefs.getShowInterval(context)) {
            logger.logDebug("Charging screen shown lately, not showing it again");
            return;
        }
        // The time is recorded before the activity starts, so a reconnect within the interval is
        // throttled even while the screen is still opening.
        ChargeMonitorPrefs.setLastShowTime(context, now);
        Intent intent = new Intent(context, ChargeMonitorActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Records the current session, with the end values the caller set, and clears it.
     */
    public final void finishChargeSession() {
        // The field is cleared before the null check, so a second call, or a call while unplugged,
        // returns without writing.
        ChargeSession session = currentSession;
        currentSession = null;
        if (session == null) {
            return;
        }
        logger.logInfo("Charge session: " + session.startBatteryPercent + "% -> " + session.endBatteryPercent + "%");
        // apply writes in the background. The end time and end percent are stored as the caller
        // left them, which is 0 when they were never set.
        context.getSharedPreferences(PREFS_CHARGE_SESSIONS, Context.MODE_PRIVATE).edit()
                .putLong("last_start_time", session.startTime)
                .putLong("last_end_time", session.endTime)
                .putInt("last_start_battery_percent", session.startBatteryPercent)
                .putInt("last_end_battery_percent", session.endBatteryPercent)
                .apply();
    }

    /**
     * Example: while charging, 79 % gives FAST_CHARGING, 80 % and 99 % give CONTINUOUS_CHARGING,
     * and 100 % gives TRICKLE_CHARGING. The percent may be the fake value, and a full battery
     * counts as charging.
     */
    public final int getChargeStatus() {
        if (!BatteryHelper.isCharging(context)) {
            return ChargeStatus.NOT_CHARGING;
        }
        int percent = BatteryHelper.getBatteryPercent(context);
        if (percent < FAST_CHARGING_LIMIT_PERCENT) {
            return ChargeStatus.FAST_CHARGING;
        } else if (percent < 100) {
            return ChargeStatus.CONTINUOUS_CHARGING;
        }
        return ChargeStatus.TRICKLE_CHARGING;
    }

    public final String getBatteryLevelText() {
        return BatteryHelper.getBatteryPercent(context) + "%";
    }

    /**
     * In the unit chosen in the settings (1 is Celsius); "--" when unknown.
     */
    public final String getTemperatureText() {
        float celsius = BatteryHelper.getTemperature(context);
        if (Float.isNaN(celsius)) {
            return "--";
        }
        if (AppSettings.getTemperatureUnit(context) == 1) {
            return context.getString(R.string.charge_monitor_temperature_celsius, celsius);
        }
        // Any unit value other than 1 takes this branch. Example: 30.5 becomes 30.5 * 9 / 5 + 32 =
        // 86.9 degrees Fahrenheit.
        return context.getString(R.string.charge_monitor_temperature_fahrenheit, celsius * 9f / 5f + 32f);
    }

    public final String getHealthText() {
        switch (BatteryHelper.getHealth(context)) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return context.getString(R.string.charge_monitor_health_good);
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return context.getString(R.string.charge_monitor_health_overheat);
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return context.getString(R.string.charge_monitor_health_dead);
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return context.getString(R.string.charge_monitor_health_over_voltage);
            case BatteryManager.BATTERY_HEALTH_COLD:
                return context.getString(R.string.charge_monitor_health_cold);
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return context.getString(R.string.charge_monitor_health_failure);
            // Covers BATTERY_HEALTH_UNKNOWN, which getHealth returns when there is no broadcast,
            // and any other health code.
            default:
                return "--";
        }
    }

    /**
     * Red below 20 %, orange below 50 %, green from 50 %.
     */
    public static int getColorForProgress(int percent) {
        // Example: 19 gives red, 20 and 49 give orange, and 50 or more gives green; negative
        // values fall into red.
        if (percent < 20) {
            return Color.parseColor("#F44336");
        } else if (percent < 50) {
            return Color.parseColor("#FF9800");
        }
        return Color.parseColor("#4CAF50");
    }

    /**
     * Plays the chosen ringtone once the battery is full on the charger, when the overcharge
     * alert is on, at most once per charge report interval.
     */
    final void checkOvercharge() {
        // getChargeStatus returns TRICKLE_CHARGING only while charging at 100 % or more, so the
        // alert never fires below full.
        if (!ChargeMonitorPrefs.isOverchargeAlertEnabled(context)
                || getChargeStatus() != ChargeStatus.TRICKLE_CHARGING) {
            return;
        }
        long now = System.currentTimeMillis();
        // The default last alert time is 0, so the first full check plays at once; after that,
        // each play needs the report interval (5 minutes by default) to pass.
        if (now - ChargeMonitorPrefs.getLastOverchargeAlertTime(context) < ChargeMonitorPrefs.getChargeReportInterval(context)) {
            return;
        }
        // The time is stored before the ringtone check, so even with no ringtone, or with the none
        // choice, the next attempt waits a full interval.
        ChargeMonitorPrefs.setLastOverchargeAlertTime(context, now);
        Uri ringtoneUri = ChargeMonitorPrefs.getRingtoneUri(context);
        if (ringtoneUri == null || "content://none".equals(ringtoneUri.toString())) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Posted whenever the battery state changes while the monitor runs.
     */
    public static class ChargeStatusChangedEvent {
    }

    /**
     * One charge from power connected to power disconnected.
     */
    public static class ChargeSession {
        public long startTime;
        public long endTime;
        public int startBatteryPercent;
        public int endBatteryPercent;
    }

    /**
     * While started, forwards each battery change as a ChargeStatusChangedEvent and checks the
     * overcharge alert every charge monitor interval.
     */
    public final class Monitor {
        /**
         * The handler is bound to the main looper, so checkRunnable, and through it
         * checkOvercharge, runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private BroadcastReceiver batteryReceiver;

        private final Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                checkOvercharge();
                // The runnable reposts itself with the interval read on each run, so a changed
                // interval applies from the next check on.
                handler.postDelayed(this, ChargeMonitorPrefs.getChargeMonitorInterval(context));
            }
        };

        public synchronized void start() {
            // A non-null receiver marks a running monitor, so start and stop each take effect once
            // however often they are called.
            if (batteryReceiver != null) {
                return;
            }
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    EventBus.getDefault().post(new ChargeStatusChangedEvent());
                }
            };
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once
            // and the first event is posted right away.
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Posted without delay, so the first overcharge check runs on the next main loop pass
            // rather than after one interval.
            handler.post(checkRunnable);
        }

        public synchronized void stop() {
            if (batteryReceiver == null) {
                return;
            }
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
            // Removing the pending post ends the loop that checkRunnable keeps alive by reposting
            // itself.
            handler.removeCallbacks(checkRunnable);
        }
    }
}
