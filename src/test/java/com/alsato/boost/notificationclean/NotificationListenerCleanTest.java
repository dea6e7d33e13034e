/*
 * Robolectric tests of the path from AppNotificationListenerService into the clean database.
 * post() registers each notification as active on the service's shadow and then hands it to
 * onNotificationPosted. The count of active notifications then shows which ones the service
 * cancelled, and the manager shows which ones it stored. The tests cover the order of stored rows,
 * apps with a keep rule, the feature turned off, and a package removal that drops an app's rows
 * and rule.
 */
package com.alsato.boost.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;

import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.db.NotificationManager2;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;
import com.alsato.boost.notificationclean.model.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerCleanTest {
    private Application context;
    private AppNotificationListenerService service;
    private ShadowNotificationListenerService shadowService;

    @Before
    public void setUp() throws Exception {
        // The singletons are dropped before the service is set up, so the service and manager made
        // in this test use this test's Application.
        NotificationCleanTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(AppNotificationListenerService.class);
        shadowService = shadowOf(service);
    }

    private void post(StatusBarNotification sbn) {
        // Adding the notification as active first gives the service's cancel something to remove,
        // so the active count reflects what was cancelled.
        shadowService.addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
    }

    @Test
    public void postedNotificationsAreCancelledAndListedUnderTheirApp() {
        NotificationUtils.setNotificationCleanEnabled(context, true);

        post(NotificationCleanTestSupport.notification(context, "com.example.chat", 1, "Ann", "Hi"));
        post(NotificationCleanTestSupport.notification(context, "com.example.news", 2, "News", "Today"));
        // The support helper sets each post time to now plus the id, so Bob (id 3) is the newest,
        // Ann (id 1) the oldest, and News lies between them.
        post(NotificationCleanTestSupport.notification(context, "com.example.chat", 3, "Bob", "Hello"));

        // None left active means the service cancelled all three.
        assertEquals(0, service.getActiveNotifications().length);
        NotificationManager2 rows = NotificationCleanManager.getInstance(context).queryNotifications();
        try {
            assertEquals(3, rows.getCount());
            // The app with the newest notification comes first, its notifications newest first.
            rows.moveToPosition(0);
            assertEquals("com.example.chat", rows.getNotificationDetail().packageName);
            assertEquals("Bob", rows.getNotificationDetail().title);
            rows.moveToPosition(1);
            assertEquals("com.example.chat", rows.getNotificationDetail().packageName);
            // Position 1 is Ann's older chat notification, identified here by its text "Hi".
            assertEquals("Hi", rows.getNotificationDetail().content);
            rows.moveToPosition(2);
            assertEquals("com.example.news", rows.getNotificationDetail().packageName);
        } finally {
            rows.close();
        }
    }

    @Test
    public void keptAppAndDisabledFeatureLeaveNotificationsInTheBar() {
        post(NotificationCleanTestSupport.notification(context, "com.example.chat", 1, "Ann", "Hi"));
        // The feature is still off, so the notification stays in the bar and nothing is stored.
        assertEquals(1, service.getActiveNotifications().length);

        NotificationUtils.setNotificationCleanEnabled(context, true);
        NotificationCleanManager.getInstance(context).setAppStatus("com.example.bank", NotificationItem.STATUS_KEEP);
        post(NotificationCleanTestSupport.notification(context, "com.example.bank", 2, "Code", "1234"));

        // The bank app has the keep rule, so its notification also stays: two remain active and
        // none is stored.
        assertEquals(2, service.getActiveNotifications().length);
        assertEquals(0, NotificationCleanManager.getInstance(context).getNotificationCount());
    }

    @Test
    public void removedPackageLosesItsRowsAndRule() throws InterruptedException {
        NotificationUtils.setNotificationCleanEnabled(context, true);
        NotificationCleanManager manager = NotificationCleanManager.getInstance(context);
        post(NotificationCleanTestSupport.notification(context, "com.example.chat", 1, "Ann", "Hi"));
        post(NotificationCleanTestSupport.notification(context, "com.example.news", 2, "News", "Today"));
        // The keep rule comes after chat's notification was already stored, so two rows exist
        // before the removal.
        manager.setAppStatus("com.example.chat", NotificationItem.STATUS_KEEP);

        // The receiver that the program's start registers hands the removal to its listeners.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        ShadowLooper.idleMainLooper();
        long deadline = System.currentTimeMillis() + 5000;
        // The count may change only after the looper is idled, so the test polls every 20 ms for
        // up to 5 seconds until only the news row is left.
        while (manager.getNotificationCount() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        assertEquals(1, manager.getNotificationCount());
        // Without its rule the app is cleaned again.
        StatusBarNotification again = NotificationCleanTestSupport.notification(context, "com.example.chat", 3, "Ann", "Back");
        post(again);
        // The count is news plus the new chat row, which shows the removed app's keep rule is gone
        // as well.
        assertEquals(2, manager.getNotificationCount());
    }
}
