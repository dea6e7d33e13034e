/*
 * Robolectric tests that drive the notification clean screens from stored rows to what the user
 * sees. Rows are written through NotificationCleanManager, and the list screen is built as a real
 * activity. Its adapter and buttons are then exercised, and the database is queried again to
 * confirm the effect. setUp drops the feature's singletons before the manager is fetched and
 * empties the listener setting, so access exists only where a test calls grantAccess. The guide
 * test pauses and resumes the guide and the permission prompt in the order that leaving for system
 * settings and coming back would cause.
 */
package com.alsato.boost.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.db.NotificationManager2;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;
import com.alsato.boost.notificationclean.model.NotificationDetail;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.notificationclean.ui.list.NotificationListAdapter;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanScreensTest {
    private Application context;
    private NotificationCleanManager manager;

    @Before
    public void setUp() throws Exception {
        // The reset must come before getInstance below; otherwise the manager would still hold the
        // previous test's Application and database.
        NotificationCleanTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        manager = NotificationCleanManager.getInstance(context);
        revokeAccess();
    }

    /**
     * NotificationManagerCompat caches the access it last read in a static field, which outlives
     * a test: each test starts and ends with the cache read from an empty setting.
     */
    @After
    public void revokeAccess() {
        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners", "");
        // The assertion stops the test at once if access still reads as granted after the setting
        // is emptied.
        assertFalse(NotificationUtils.isNotificationAccessGranted(application));
    }

    private void grantAccess() {
        // The setting holds flattened components in package/class form, so this makes the app's
        // AppNotificationListenerService the only enabled listener.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, AppNotificationListenerService.class).flattenToString());
    }

    private void store(String packageName, String title, long time) {
        NotificationDetail detail = new NotificationDetail();
        detail.packageName = packageName;
        // The key depends only on the package, so two stores for one app get the same key; the
        // second test stores two chat rows this way and still expects both to be counted.
        detail.key = "0|" + packageName + "|1|null|10123";
        detail.title = title;
        detail.time = time;
        manager.addNotification(detail, null);
    }

    /** The notification list as MainActivity's deep link opens it. */
    private NotificationCleanMainActivity startList() {
        // setup() takes the activity through create, start and resume, so the list is filled
        // before the adapter is read; the guide test shows the same screen finishing instead when
        // the feature is not running.
        return Robolectric.buildActivity(NotificationCleanMainActivity.class,
                new Intent(context, NotificationCleanMainActivity.class)).setup().get();
    }

    private static NotificationListAdapter adapterOf(NotificationCleanMainActivity activity) {
        ThinkRecyclerView list = activity.findViewById(R.id.notification_clean_list);
        // This is looked up anew on each call, so the check after the swipe reads the adapter as
        // the screen holds it then.
        return (NotificationListAdapter) list.getAdapter();
    }

    @Test
    public void swipingOneRemovesItFromTheDatabase() {
        // Access and the enabled flag are both set before the screen is built.
        grantAccess();
        NotificationUtils.setNotificationCleanEnabled(context, true);
        store("com.example.chat", "Ann", 1000);
        // News has time 2000 against Ann's 1000, so its app is the newer one.
        store("com.example.news", "News", 2000);

        NotificationCleanMainActivity activity = startList();
        NotificationListAdapter adapter = adapterOf(activity);
        // The header row, then the newest app's notification.
        assertEquals(3, adapter.getItemCount());

        // Position 1 is the news notification at time 2000, so after the swipe only Ann's row
        // should be left in the database.
        adapter.onItemSwiped(1);

        NotificationManager2 rows = manager.queryNotifications();
        // The query result must be closed; the finally block closes it even when an assertion
        // fails.
        try {
            assertEquals(1, rows.getCount());
            rows.moveToPosition(0);
            assertEquals("Ann", rows.getNotificationDetail().title);
        } finally {
            rows.close();
        }
        // The list drops from 3 items to 2, so the swipe updates the adapter as well as the
        // database.
        assertEquals(2, adapterOf(activity).getItemCount());
    }

    @Test
    public void theBarCountsThemAndOpensTheListWhereClearAllEmptiesBoth() throws Exception {
        grantAccess();
        NotificationUtils.setNotificationCleanEnabled(context, true);
        store("com.example.chat", "Ann", 1000);
        store("com.example.chat", "Bob", 2000);

        // The program's own notification counts them; its tap goes through MainActivity's deep link.
        ShadowNotificationManager bar = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // With two rows stored, the bar holds exactly one notification of the program's own, and
        // its text carries the count of 2.
        assertEquals(1, bar.size());
        Notification notification = bar.getAllNotifications().get(0);
        assertEquals("2 notifications collected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        // Work posted by the send runs here, before the started activity is read; the idle after
        // MainActivity's setup does the same for the intent it starts in turn.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity's deep link is expected to start the list screen, and this intent is then
        // used to build that screen.
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationCleanMainActivity.class.getName(), listIntent.getComponent().getClassName());
        NotificationCleanMainActivity activity = Robolectric.buildActivity(NotificationCleanMainActivity.class, listIntent).setup().get();
        NotificationListAdapter adapter = adapterOf(activity);

        View clearAll = activity.findViewById(R.id.notification_clean_clear_all);
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        // Clear all is shown while rows exist; after the click the database, the adapter and the
        // bar are all expected to be empty, with the empty view shown and the button hidden.
        clearAll.performClick();

        assertEquals(0, manager.getNotificationCount());
        assertTrue(adapter.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_clean_empty).getVisibility());
        assertEquals(View.GONE, clearAll.getVisibility());
        assertEquals(0, bar.size());
    }

    @Test
    public void guideTurnsTheFeatureOnOnceAccessIsGranted() {
        // Without the feature running, the deep link's screen hands over to the guide.
        NotificationCleanMainActivity list = Robolectric.buildActivity(NotificationCleanMainActivity.class,
                new Intent(context, NotificationCleanMainActivity.class)).create().get();
        // Only create() is run: with no access granted and the flag never set, the list finishes
        // inside onCreate.
        assertTrue(list.isFinishing());
        Intent guideIntent = shadowOf(context).getNextStartedActivity();
        assertEquals(NotificationCleanGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        ActivityController<NotificationCleanGuideActivity> controller =
                Robolectric.buildActivity(NotificationCleanGuideActivity.class, guideIntent).setup();
        NotificationCleanGuideActivity guide = controller.get();
        guide.findViewById(R.id.notification_clean_enable).performClick();
        Intent promptIntent = shadowOf(context).getNextStartedActivity();
        assertEquals(BindNotificationDialogActivity.class.getName(), promptIntent.getComponent().getClassName());
        // Tapping enable only opens the prompt; the feature stays off until access exists.
        assertFalse(NotificationUtils.isNotificationCleanEnabled(context));

        // The user allows in the prompt, grants access in the system settings and comes back:
        // the prompt closes by itself.
        controller.pause();
        ActivityController<BindNotificationDialogActivity> prompt =
                Robolectric.buildActivity(BindNotificationDialogActivity.class, promptIntent).setup();
        // Idling lets the prompt's dialog fragment be committed, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) prompt.get().getSupportFragmentManager()
                .findFragmentByTag("BindNotificationDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sends the user to the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
        prompt.pause();
        grantAccess();
        // Granting access between pause and resume imitates coming back from settings; the prompt
        // checks on resume and finishes.
        prompt.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.get().isFinishing());
        // Resuming the guide once access exists turns the listener on, starts the list screen and
        // finishes the guide, as the assertions below check.
        controller.resume();

        assertTrue(NotificationUtils.isListenerEnabled(context));
        assertEquals(NotificationCleanMainActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
