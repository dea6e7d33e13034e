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
import com.alsato.boost.main.reminder.type.PhoneBoostReminder;
import com.welvelix.common.ThLogger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReminderIntentServiceTest {
    private static final long HOUR = 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @BeforeClass
    public static void registerLoggerTags() {
        // As MainApplication registers them; until MainApplication runs in tests the test does.
        ThLogger.registerTag(NotificationReminderIntentService.class, "29001B0D390E15061B060B3135130A0601003A153F091B0A0A2B3413151906073A");
        ThLogger.registerTag(ReminderManager.class, "29001B0D390E15061B060B3135130A0601003A153508011B16300B1A021D");
        ThLogger.registerTag(PhoneBoostReminder.class, "3707000A3A2519081C1B2A30131F01060C052B0E19093D0A093609122E1B0A09");
        ThLogger.registerTag(com.alsato.boost.main.reminder.type.CpuCoolerReminder.class, "241F1A2730081A021D210B2B0E100E0C0E10360818350A020D31033F130A02");
        ThLogger.registerTag(com.alsato.boost.main.reminder.type.AppLockReminder.class, "261F1F2830041D29001B0D390E15061B060B3135130A0601001613130A");
    }

    @Before
    public void setUp() throws Exception {
        resetSingleton(ReminderManager.class, "sInstance");
        resetSingleton(com.alsato.boost.phoneboost.PhoneBoostManager.class, "instance");
        resetSingleton(com.alsato.boost.phoneboost.business.MemoryBoostManager.class, "instance");
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Memory use high: 3.5 of 4 GB in use.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4096L * 1024 * 1024;
        memoryInfo.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // Only the boost reminder is switched on, as a user can do in the notification settings.
        ReminderPrefs.setCpuCoolerReminderEnabled(app, false);
        ReminderPrefs.setBatterySaverReminderEnabled(app, false);
    }

    /** Runs the service the way the scheduled alarm starts it. */
    private void runScheduledCheck() {
        ReminderManager.getInstance(app).scheduleReminderCheck();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        NotificationReminderIntentService service = Robolectric.buildService(NotificationReminderIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    @Test
    public void postsTheBoostReminderWhenMemoryUseIsHigh() {
        runScheduledCheck();

        Notification notification = shadowOf(notificationManager).getNotification(180814);
        assertNotNull(notification);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.alsato.boost.main.ui.activity.MainActivity", opens.getComponent().getClassName());
        assertEquals("action_jump_feature_page_phone_booster", opens.getAction());
        assertEquals("notification", opens.getStringExtra("source"));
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
        java.lang.reflect.Field instanceField = type.getDeclaredField(field);
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
