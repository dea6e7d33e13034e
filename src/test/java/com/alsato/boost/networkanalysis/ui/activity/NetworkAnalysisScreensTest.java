/*
 * Robolectric tests of the network analysis screens, with traffic served by
 * ShadowUidNetworkStatsManager and apps added through NetworkAnalysisTest.usedApp. setUp resets
 * three singletons, installs the shadowed stats manager, and grants this package the usage-stats
 * app op. startMain builds the main screen, polls in real time until one of its views shows a
 * count of three, then lays out the list so its rows exist as children. The tests cover row order,
 * the hand-over of chosen apps through DataHolder, the accessibility prompt, and where the landing
 * screen goes with and without traffic.
 */
package com.alsato.boost.networkanalysis.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.batterysaver.helper.BatteryWhitelist;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.networkanalysis.NetworkNameManager;
import com.alsato.boost.networkanalysis.ShadowUidNetworkStatsManager;
import com.alsato.boost.networkanalysis.helper.NetworkTrafficMonitor;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.welvelix.apphider.R;
import com.welvelix.common.ThreadUtil;
import com.welvelix.common.util.DataHolder;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import static com.alsato.boost.networkanalysis.NetworkAnalysisTest.usedApp;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUidNetworkStatsManager.class, ShadowUidNetworkStatsManager.ShadowBucketNetworkStats.class})
public class NetworkAnalysisScreensTest {
    private Application app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NetworkNameManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkTrafficMonitor.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BatteryWhitelist.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
        // MODE_ALLOWED for GET_USAGE_STATS and this package's uid means any usage-access check
        // made by the screens finds the permission granted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Starts the main screen and waits for the measured listing (its clean button shows the count).
     */
    private ActivityController<NetworkAnalysisMainActivity> startMain() throws InterruptedException {
        ActivityController<NetworkAnalysisMainActivity> controller = Robolectric.buildActivity(
                NetworkAnalysisMainActivity.class, new Intent(app, NetworkAnalysisMainActivity.class)).setup();
        NetworkAnalysisMainActivity main = controller.get();
        // The expected text is formatted with 3, so the wait ends early only once three apps are
        // counted. With fewer apps, the loop runs until the eight-second deadline.
        String measured = main.getString(R.string.c8, 3);
        long deadline = System.currentTimeMillis() + 8000;
        // The real sleeps give the measuring thread time to run. Each pass idles the main looper
        // so the posted update reaches the view.
        while (System.currentTimeMillis() < deadline
                && !measured.contentEquals(((TextView) main.findViewById(R.id.cg)).getText())) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = main.findViewById(R.id.nq);
        // Without measure and layout the RecyclerView has no child rows, and getChildAt in rowText
        // would return null.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return controller;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // The row argument is a child index. It equals the adapter position only while the list is
        // not scrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void main_listsAppsHeaviestFirst_andStopsTheTwoChosen() throws InterruptedException {
        usedApp(app, "com.example.maps", "Maps", 10201, 1000, 4000);
        usedApp(app, "com.example.video", "Video", 10202, 2000, 18000);
        usedApp(app, "com.example.notes", "Notes", 10203, 100, 400);
        // With this package's accessibility service listed as enabled and overlay drawing allowed,
        // the click below is expected to start HibernateAppActivity directly, with no permission
        // dialog.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.AccessibilityService");
        ShadowSettings.setCanDrawOverlays(true);

        ActivityController<NetworkAnalysisMainActivity> controller = startMain();
        RecyclerView list = controller.get().findViewById(R.id.nq);
        assertEquals(3, list.getChildCount());
        assertEquals("Video", rowText(list, 0, R.id.network_item_label));
        assertEquals(SizeFormatter.formatSize(20000), rowText(list, 0, R.id.network_item_bytes));
        assertEquals("Maps", rowText(list, 1, R.id.network_item_label));
        assertEquals(SizeFormatter.formatSize(5000), rowText(list, 1, R.id.network_item_bytes));
        assertEquals("Notes", rowText(list, 2, R.id.network_item_label));

        // All three used the network and come preselected; leave Notes out.
        list.getChildAt(2).performClick();
        controller.get().findViewById(R.id.cg).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), next.getComponent().getClassName());
        Set<String> handed = new HashSet<>();
        // The chosen apps travel through DataHolder under this key rather than in the intent, so
        // they are read back from there. The check uses a set of package names, so order does not
        // matter.
        for (Object handedApp : (Set<?>) DataHolder.getInstance().get("hibernate_app://selected_hibernate_apps")) {
            handed.add(((AppTrafficInfo) handedApp).packageName);
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.video", "com.example.maps")), handed);
        assertTrue(controller.get().isFinishing());
        // Runs the activity through the rest of its lifecycle so it is torn down before the test
        // ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void main_withoutAccessibility_asksForItAndOpensItsSettings() throws InterruptedException {
        usedApp(app, "com.example.maps", "Maps", 10201, 1000, 4000);
        // Set by the application class at start; the permission request posts its grant check there.
        ThreadUtil.appContext = app;
        // A Handler on the main looper replaces the static one, so checks posted through it run
        // when the test idles the looper.
        ReflectionHelpers.setStaticField(ThreadUtil.class, "mainHandler", new Handler(Looper.getMainLooper()));
        ActivityController<NetworkAnalysisMainActivity> controller = startMain();
        // No accessibility service is listed as enabled in this test, so the click shows
        // GrantFloatWindowDialogFragment instead of starting the next screen.
        controller.get().findViewById(R.id.cg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NetworkAnalysisMainActivity.GrantFloatWindowDialogFragment dialog = (NetworkAnalysisMainActivity.GrantFloatWindowDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("GrantFloatWindowDialogFragment");
        dialog.getDialog().findViewById(R.id.c8).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next.getAction());
        controller.pause().stop().destroy();
    }

    @Test
    public void landing_withNoTraffic_goesToTheNetworkResult() throws InterruptedException {
        // The screen is built with create() only, so it is never resumed in this test.
        ActivityController<NetworkAnalysisLandingActivity> controller = Robolectric.buildActivity(
                NetworkAnalysisLandingActivity.class, new Intent(app, NetworkAnalysisLandingActivity.class)).create();
        // The traffic check takes a second on its own thread; its hand-over comes before the
        // timed one to the main screen.
        Thread.sleep(1500);
        // idle() runs only the tasks that are already due, and the clock is not advanced. So the
        // hand-over posted by the traffic check runs, while the timed start of the main screen
        // does not.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("no_need_to_hibernate", false));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void landing_withTraffic_opensTheMainScreenAfterItsAnimation() throws InterruptedException {
        usedApp(app, "com.example.maps", "Maps", 10201, 1000, 4000);
        ActivityController<NetworkAnalysisLandingActivity> controller = Robolectric.buildActivity(
                NetworkAnalysisLandingActivity.class, new Intent(app, NetworkAnalysisLandingActivity.class)).setup();
        // The traffic check takes a second on its own thread and finds apps.
        Thread.sleep(1500);
        // idleFor advances the paused looper's clock by four seconds. That runs the timed start of
        // the main screen, which waits out the landing animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NetworkAnalysisMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
