/*
 * Tests the reminder service the way its alarm triggers it. Each check schedules the alarm, takes
 * the saved intent out of its PendingIntent through the shadow alarm manager, creates the service
 * and calls onHandleIntent directly. Memory pressure is faked through the shadow activity
 * manager's memory info against 4 GB total. Three singletons are nulled by reflection before each
 * test so none keeps state from an earlier test's Application. Notification id 180814 is the boost
 * reminder; with the CPU cooler and battery saver reminders switched off, it is the one the tests
 * look for.
 */
package com.alsato.boost.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.main.reminder.ReminderManager;
import com.alsato.boost.main.reminder.ReminderPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReminderIntentServiceTest {
    /**
     * One hour in milliseconds, used to backdate the last reminder time.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        resetSingleton(ReminderManager.class, "sInstance");
        resetSingleton(com.alsato.boost.phoneboost.PhoneBoostManager.class, "instance");
        resetSingleton(com.alsato.boost.phoneboost.business.MemoryBoostManager.class, "instance");
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Memory use high: 3.5 of 4 GB in use.
        setAvailableMemoryMb(512);
        // Only the boost reminder is switched on, as a user can do in the notification settings.
        ReminderPrefs.setCpuCoolerReminderEnabled(app, false);
        ReminderPrefs.setBatterySaverReminderEnabled(app, false);
    }

    private void setAvailableMemoryMb(long availableMb) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4096L * 1024 * 1024;
        // Megabytes become bytes: 512 MB free of 4096 MB means 3584 MB (87.5%) in use, while 3072
        // MB free means only 25% in use.
        memoryInfo.availMem = availableMb * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    /** Runs the service the way the scheduled alarm starts it. */
    private void runScheduledCheck() {
        // Scheduling first is what puts an alarm in the shadow; without it getNextScheduledAlarm
        // has nothing to return.
        ReminderManager.getInstance(app).scheduleReminderCheck();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        // create() runs the service's onCreate, and calling onHandleIntent directly keeps the
        // check on the test thread, so the assertions see its result right away.
        NotificationReminderIntentService service = Robolectric.buildService(NotificationReminderIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    @Test
    public void postsTheBoostReminderOnlyWhenMemoryUseIsHigh() {
        setAvailableMemoryMb(3072);
        runScheduledCheck();
        // With 25% of memory in use, nothing is posted.
        assertNull(shadowOf(notificationManager).getNotification(180814));

        setAvailableMemoryMb(512);
        runScheduledCheck();

        Notification notification = shadowOf(notificationManager).getNotification(180814);
        assertNotNull(notification);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.alsato.boost.main.ui.activity.MainActivity", opens.getComponent().getClassName());
        assertEquals("action_jump_feature_page_phone_booster", opens.getAction());
        assertEquals("notification", opens.getStringExtra("source"));

        // The reminder it just posted keeps the next check quiet.
        notificationManager.cancelAll();
        // cancelAll empties only the notification manager, so any notification found after this
        // check would be a new one.
        runScheduledCheck();
        assertNull(shadowOf(notificationManager).getNotification(180814));
    }

    @Test
    public void remindsAtMostOnceInTwoHours() {
        // The boost reminder itself is due (never shown), but a reminder went out an hour ago.
        ReminderPrefs.setLastRemindPhoneBoostTime(app, -1L);
        ReminderPrefs.setLastRemindTime(app, System.currentTimeMillis() - HOUR);
        runScheduledCheck();
        assertNull(shadowOf(notificationManager).getNotification(180814));

        ReminderPrefs.setLastRemindTime(app, System.currentTimeMillis() - 3 * HOUR);
        runScheduledCheck();
        assertNotNull(shadowOf(notificationManager).getNotification(180814));
    }

    /** Singletons outlive the test's Application; each test starts them on its own. */
    private static void resetSingleton(Class<?> type, String field) throws Exception {
        // The field is static, so a null receiver is passed to set it, and setAccessible lets the
        // private field be written.
        java.lang.reflect.Field instanceField = type.getDeclaredField(field);
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
