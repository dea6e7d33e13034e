/*
 * Single application-wide entry point for the optimization reminders. It stores the junk clean
 * frequency through ReminderPrefs, arms the hourly alarm that starts
 * NotificationReminderIntentService, and turns a numeric type into a concrete Reminder. The
 * numbers 1 to 4 in createReminder are the same codes each reminder passes to the ReminderBase
 * constructor.
 */
package com.alsato.boost.main.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.main.reminder.type.AppLockReminder;
import com.alsato.boost.main.reminder.type.BatterySaverReminder;
import com.alsato.boost.main.reminder.type.CpuCoolerReminder;
import com.alsato.boost.main.reminder.type.PhoneBoostReminder;
import com.alsato.boost.main.reminder.type.Reminder;
import com.alsato.boost.main.service.NotificationReminderIntentService;
import com.welvelix.common.ThLogger;

import java.util.LinkedList;
import java.util.Queue;

public class ReminderManager {
    public static final ThLogger LOG = ThLogger.forClass(ReminderManager.class);

    /**
     * Only the application context is stored (see the constructor), so the static instance does
     * not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ReminderManager sInstance;

    public Context context;
    public Queue<Integer> queue = new LinkedList<>();

    /**
     * Double-checked locking on the volatile field creates the instance once; the context passed
     * on later calls is ignored.
     */
    public static ReminderManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ReminderManager.class) {
                if (sInstance == null) {
                    sInstance = new ReminderManager(context);
                }
            }
        }
        return sInstance;
    }

    private ReminderManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 设置垃圾清理提醒频率
     *
     * @param frequency 频率
     */
    public final void setFrequency(int frequency) {
        // The value is stored as given, with no range check; ReminderPrefs reads it back with a
        // default of 1.
        ReminderPrefs.setJunkCleanReminderFrequency(context, frequency);
    }

    /**
     * Sets the hourly alarm that starts NotificationReminderIntentService, which decides on each
     * run whether a reminder is due. Setting it again replaces the earlier alarm, because the
     * PendingIntent is the same.
     */
    public final void scheduleReminderCheck() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, NotificationReminderIntentService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device, so a check that falls due while it sleeps runs after the
        // next wake; the first run is about one hour from now, and inexact repeating lets the
        // system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent);
        LOG.d("Scheduled the reminder check");
    }

    public final Reminder createReminder(int type) {
        // Any other value, including 0 or a negative number, returns null, so callers must check
        // the result before use.
        switch (type) {
            case 1:   //手机加速提醒
                return new PhoneBoostReminder(context);
            case 2:    //CPU降温提醒
                return new CpuCoolerReminder(context);
            case 3:   //电池耗电过高提醒
                return new BatterySaverReminder(context);
            case 4:   //应用锁提醒
                return new AppLockReminder(context);
            default:
                return null;
        }
    }
}
