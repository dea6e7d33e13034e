/*
 * Checks the notification toolbar. startToolbarAndShowContent asks ToolbarManager to start the
 * toolbar, then runs the service start that Robolectric only records. It reads the posted
 * notification and inflates its content view so that the buttons can be clicked like real ones.
 * Each test starts from fresh singletons and an empty list of started services. One test checks
 * the six buttons and the boost page that the boost button opens. The other toggles Wi-Fi twice,
 * with the state broadcast in between updating the toolbar's cached state.
 */
package com.alsato.boost.toolbar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;

import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.toolbar.core.ToolbarManager;
import com.welvelix.apphider.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() throws Exception {
        // Both the manager and the notification helper are static singletons that would otherwise
        // keep the previous test's Application.
        resetSingleton(ToolbarManager.class, "instance");
        resetSingleton(com.alsato.boost.toolbar.core.ToolbarNotificationHelper.class, "instance");
        // What the program's start itself started.
        shadowOf(app).clearStartedServices();
    }

    /** Starts the toolbar as the result cards do and runs the service start it asks for. */
    private View startToolbarAndShowContent() {
        // startToolbar only requests a service start. The shadow records it, so the service is
        // built with that intent and given a start command with flags 0 and start id 1.
        ToolbarManager.getInstance(app).startToolbar();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ToolbarService.class, started).create().startCommand(0, 1);

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted during the start command and is looked up by the id the
        // service uses.
        Notification notification = shadowOf(notificationManager).getNotification(180702);
        assertNotNull(notification);
        // Inflating the RemoteViews into a FrameLayout parent yields real views whose clicks send
        // the buttons' pending intents.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void startingTheToolbarPostsSixButtonsAndBoostOpensTheBoostPage() {
        View content = startToolbarAndShowContent();
        // Each of the six buttons must have a click action bound.
        for (int id : new int[]{R.id.ii, R.id.k5, R.id.k_, R.id.wt, R.id.kt, R.id.ks}) {
            assertTrue(content.findViewById(id).hasOnClickListeners());
        }

        content.findViewById(R.id.k5).performClick();
        // Idling delivers the click's pending intent, so the started activity is recorded.
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The boost button opens MainActivity with the booster page action and Toolbar as the
        // source extra.
        assertEquals("action_jump_feature_page_phone_booster", opened.getAction());
        assertEquals("Toolbar", opened.getStringExtra("source"));
    }

    @Test
    public void wifiButtonSwitchesWifi() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first tap must turn it on.
        wifiManager.setWifiEnabled(false);
        View content = startToolbarAndShowContent();

        content.findViewById(R.id.kt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wifiManager.isWifiEnabled());

        // The state broadcast that follows updates the cached flag, so the next tap turns it off.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Delivers the state broadcast on the main looper before the second tap reads the cached
        // flag.
        ShadowLooper.idleMainLooper();
        content.findViewById(R.id.kt).performClick();
        ShadowLooper.idleMainLooper();
        // Wi-Fi is off again, which shows the tap used the state the broadcast updated.
        assertFalse(wifiManager.isWifiEnabled());
    }

    /** Singletons outlive the test's Application; each test starts them on its own. */
    private static void resetSingleton(Class<?> type, String field) throws Exception {
        // Clearing the static field with reflection makes the next getInstance call build the
        // singleton anew.
        java.lang.reflect.Field instanceField = type.getDeclaredField(field);
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
