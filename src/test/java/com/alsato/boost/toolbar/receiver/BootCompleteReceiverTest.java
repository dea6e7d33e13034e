/*
 * Checks what a BOOT_COMPLETED broadcast restarts. Before each test, the toolbar and reminder
 * singletons are dropped and the services started during app startup are cleared, so the shadow
 * records only what the boot triggers. With the toolbar enabled, the boot must start
 * ToolbarService and schedule an hourly alarm that starts NotificationReminderIntentService. With
 * the toolbar disabled, no service may start at all.
 */
package com.alsato.boost.toolbar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.main.reminder.ReminderManager;
import com.alsato.boost.main.service.NotificationReminderIntentService;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.core.ToolbarManager;
import com.alsato.boost.toolbar.service.ToolbarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() throws Exception {
        // The field names differ per class, instance and sInstance, and must match the declared
        // static fields or the reflective lookup throws.
        resetSingleton(ToolbarManager.class, "instance");
        resetSingleton(ReminderManager.class, "sInstance");
        // Without this step, services started while the Application was created would be returned
        // first by getNextStartedService.
        shadowOf(app).clearStartedServices();
    }

    private void sendBootCompleted() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers the broadcast through the main looper, so idling it runs the
        // receiver before the checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootRestartsAnEnabledToolbarAndTheReminderCheck() {
        // The boot reads this saved flag to decide whether to restart the toolbar.
        ToolbarPrefs.setEnabled(app, true);

        sendBootCompleted();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), started.getComponent().getClassName());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm must repeat every hour and fire a pending intent whose saved intent targets
        // the reminder service.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(NotificationReminderIntentService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootLeavesADisabledToolbarOff() {
        ToolbarPrefs.setEnabled(app, false);

        sendBootCompleted();

        // Null means no service was started at all, not merely that the toolbar service was
        // skipped.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Singletons outlive the test's Application; each test starts them on its own. */
    private static void resetSingleton(Class<?> type, String field) throws Exception {
        // Clearing the static field with reflection makes the next getInstance call build a fresh
        // singleton for this test's Application.
        java.lang.reflect.Field instanceField = type.getDeclaredField(field);
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
