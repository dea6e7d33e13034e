/*
 * Tests how the app is entered. The launcher intent opens LandingActivity, which shows a splash
 * when its static lastShowTime says one is due and then forwards to MainActivity. Other tests
 * cover MainActivity's tabs, the boost page's home button and grid, the feature deep-link actions,
 * and the enable-features prompt that is shown until it has been answered. Each MainActivity is
 * built to resumed and the main looper idled, so queued work has run before checks.
 * MainBoostPageChecker's singleton is nulled before every test.
 */
package com.alsato.boost.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.main.reminder.MainBoostPageChecker;
import com.alsato.boost.main.ui.hiddenapps.EntryFragment;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisLandingActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.common.config.ConfigManager;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void resetTheMainBoostPageChecker() throws Exception {
        // A singleton that outlives the test's Application.
        Field checker = MainBoostPageChecker.class.getDeclaredField("sInstance");
        checker.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a fresh checker for this
        // test's Application.
        checker.set(null, null);
    }

    private static String nextStarted(Activity activity) {
        // Consumes the next started intent, so repeated calls walk through the starts in order; if
        // nothing was started, the null intent throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static MainActivity mainActivity(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theLauncherShowsTheSplashOnceAnHourThenTheMainScreenWithItsTabs() throws Exception {
        Field lastShowTime = LandingActivity.class.getDeclaredField("lastShowTime");
        lastShowTime.setAccessible(true);
        // A lastShowTime of 0 makes the splash due; the second build right after finds a recent
        // time and skips it.
        lastShowTime.set(null, 0L);
        // Uses the manifest's launcher intent, so the landing screen is started the way the home
        // screen starts it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        LandingActivity splash = Robolectric.buildActivity(LandingActivity.class, launcher).setup().get();
        // The ii view is the splash, and nothing is started until two seconds pass.
        assertNotNull(splash.findViewById(R.id.ii));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));

        LandingActivity again = Robolectric.buildActivity(LandingActivity.class, launcher).setup().get();
        assertNull(again.findViewById(R.id.ii));
        assertEquals(MainActivity.class.getName(), nextStarted(again));

        MainActivity main = mainActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // With the boost page preference left unset, the adapter holds two tabs, the hidden-apps
        // tab and the More tab.
        assertEquals(2, main.getTabActivity().tabAdapter.getCount());
        assertNotNull(main.getTabActivity().tabAdapter.getTabFragment(MainActivity.hiddenAppsTab));
        assertNotNull(main.getTabActivity().tabAdapter.getTabFragment(MainActivity.moreTab));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("Hidden apps", tabs.getTabAt(0).getText().toString());
        assertEquals("More", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void theBoostHomeButtonAndGridOpenTheirScreens() {
        // Switching the boost page on gives the entry tab, whose fragment holds home button mf and
        // grid fn.
        AppPreferences.setShowMainBoostPageEnabled(RuntimeEnvironment.getApplication());
        MainActivity main = mainActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        EntryFragment entry = (EntryFragment) main.getTabActivity().tabAdapter.getTabFragment(MainActivity.entryTab);

        entry.getView().findViewById(R.id.mf).performClick();
        assertEquals(ScanMemoryActivity.class.getName(), nextStarted(main));

        ViewGroup grid = entry.getView().findViewById(R.id.fn);
        // Grid children are expected in this order, so child i must start screens[i].
        Class<?>[] screens = {ScanMemoryActivity.class, CpuCoolerActivity.class,
                BatterySaverLandingActivity.class, AppManagerActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Taps within a second of the last one are dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            grid.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), nextStarted(main));
        }
    }

    @Test
    public void eachFeatureDeepLinkOpensItsScreen() {
        String[][] links = {
                {"action_jump_feature_page_phone_booster", ScanMemoryActivity.class.getName()},
                {"action_jump_feature_page_cpu_cooler", CpuCoolerActivity.class.getName()},
                {"action_jump_feature_page_notification_clean", NotificationCleanMainActivity.class.getName()},
                {"action_jump_feature_page_network_analysis", NetworkAnalysisLandingActivity.class.getName()},
                {"action_jump_feature_page_battery_saver", BatterySaverLandingActivity.class.getName()}};
        for (String[] link : links) {
            // A fresh MainActivity is built for each action, so earlier starts can't be read by a
            // later check.
            MainActivity main = mainActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(link[0]));
            assertEquals(link[1], nextStarted(main));
        }
    }

    @Test
    public void aPlainStartShowsTheEnableFeaturesPromptOnlyUntilItWasAnswered() throws Exception {
        // The remote config flag fc_AutoBoostEnabled is set so that a plain start offers the
        // prompt.
        ConfigManager.getInstance().setValues(new JSONObject().put("fc_AutoBoostEnabled", true));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        assertEquals(EnableFeaturesActivity.class.getName(), nextStarted(mainActivity(start)));

        // Pressing hk on a separately built prompt counts as answering it, so the next plain start
        // opens nothing.
        Robolectric.buildActivity(EnableFeaturesActivity.class).setup().get().findViewById(R.id.hk).performClick();

        assertNull(shadowOf(mainActivity(start)).getNextStartedActivity());
    }
}
