/*
 * Drives the battery saver screens end to end, with KillRecordingActivityManager recording every
 * package whose background processes are killed. setUp clears the manager, whitelist and float
 * window singletons and the kill list, so no state leaks between tests. The landing screen lists
 * draining apps. Its hibernate button passes the ticked ones through DataHolder and starts
 * HibernateAppActivity, or that activity is started directly with no_need_to_hibernate set when
 * there is nothing to stop. HibernateAppActivity kills and records the apps and restarts itself
 * with a count. It then shows its result text and, three seconds later, opens TaskResultActivity
 * with a source number. The network result goes down the same path with its own text and source.
 */
package com.alsato.boost.batterysaver.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.business.HibernateRecords;
import com.alsato.boost.batterysaver.helper.BatteryWhitelist;
import com.alsato.boost.batterysaver.helper.FloatWindow;
import com.alsato.boost.batterysaver.model.BatteryAppInfo;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenterTest;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.util.DataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HibernateAppPresenterTest.KillRecordingActivityManager.class)
public class BatterySaverScreensTest {
    private Application app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(BatterySaverManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BatteryWhitelist.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatWindow.class, "instance", null);
        HibernateAppPresenterTest.KillRecordingActivityManager.killed.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the package and appends a matching process entry. The caller still has to pass the
     * list to setRunning.
     */
    private void running(String packageName, String label, int uid, List<ActivityManager.RunningAppProcessInfo> processes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 1, new String[]{packageName});
        process.uid = uid;
        processes.add(process);
    }

    private void setRunning(List<ActivityManager.RunningAppProcessInfo> processes) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /**
     * Polls every 20 ms until the activity has started another one or millis run out. It asserts
     * nothing itself, so the caller's reads of the started intent do the checking.
     */
    private static void waitFor(ActivityController<?> controller, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // peekNextStartedActivity leaves the intent in place, so the caller's
        // getNextStartedActivity still returns it.
        while (System.currentTimeMillis() < deadline && shadowOf(controller.get()).peekNextStartedActivity() == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void landing_listsTheDrainersAndHandsTheChosenOnes() throws InterruptedException {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        running("com.example.video", "Video", 10101, processes);
        running("com.example.chat", "Chat", 10102, processes);
        running("com.example.maps", "Maps", 10103, processes);
        // uid 1000 here, and this app's own process below, are both expected to stay off the list.
        running("com.example.system", "System Thing", 1000, processes);
        ActivityManager.RunningAppProcessInfo thisApp = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        thisApp.uid = 10100;
        processes.add(thisApp);
        setRunning(processes);

        ActivityController<BatterySaverLandingActivity> controller =
                Robolectric.buildActivity(BatterySaverLandingActivity.class, new Intent(app, BatterySaverLandingActivity.class)).setup();
        BatterySaverLandingActivity landing = controller.get();
        RecyclerView list = landing.findViewById(R.id.battery_saver_landing_list);
        // The list fills asynchronously. This loop waits up to five seconds for the first item,
        // draining the main looper each round.
        long deadline = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out makes the RecyclerView create its row views. Before that,
        // getChildCount would return nothing to read.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);

        // Maps counts here because nothing hibernated it in this test.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((CheckBox) list.getChildAt(i).findViewById(R.id.battery_saver_item_check)).getText().toString());
        }
        // Rows come in label order: Chat, Maps, Video.
        assertEquals(Arrays.asList("Chat", "Maps", "Video"), shown);

        // Leave Maps out, then hibernate the other two.
        list.getChildAt(1).findViewById(R.id.battery_saver_item_check).performClick();
        Button hibernate = landing.findViewById(R.id.battery_saver_landing_hibernate);
        // Three rows minus the unticked Maps gives 2 in the button text.
        assertEquals(landing.getString(R.string.battery_saver_hibernate, 2), hibernate.getText().toString());
        hibernate.performClick();

        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so a false reading shows the extra was really set to false.
        assertFalse(next.getBooleanExtra("no_need_to_hibernate", true));
        // The chosen apps are passed as a set of BatteryAppInfo under this key, not inside the
        // intent.
        Set<?> handed = (Set<?>) DataHolder.getInstance().get("hibernate_app://selected_hibernate_apps");
        Set<String> handedNames = new HashSet<>();
        for (Object handedApp : handed) {
            handedNames.add(((BatteryAppInfo) handedApp).packageName);
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.video", "com.example.chat")), handedNames);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void landing_withNothingToStop_goesToTheBatteryResult() throws InterruptedException {
        // An empty process list leaves nothing to hibernate.
        setRunning(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        ActivityController<BatterySaverLandingActivity> controller =
                Robolectric.buildActivity(BatterySaverLandingActivity.class, new Intent(app, BatterySaverLandingActivity.class)).setup();
        waitFor(controller, 5000);

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HibernateAppActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so true must come from the extra.
        assertTrue(next.getBooleanExtra("no_need_to_hibernate", false));
        assertTrue(controller.get().isFinishing());

        HibernateAppActivity result = Robolectric.buildActivity(HibernateAppActivity.class, next).setup().get();
        // With nothing to stop, the hibernate screen shows the fu string instead of running.
        assertEquals(app.getString(R.string.fu), ((TextView) result.findViewById(R.id.vb)).getText().toString());
    }

    @Test
    public void hibernatingTwo_stopsAndRecordsThemThenShowsTheResult() throws InterruptedException {
        // Created only, which is enough for it to start activities.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        HashSet<BatteryAppInfo> chosen = new HashSet<>(Arrays.asList(
                new BatteryAppInfo("com.example.video", 10101), new BatteryAppInfo("com.example.chat", 10102)));
        HibernateAppActivity.startBatteryHibernate(host.get(), chosen);
        Intent start = shadowOf(host.get()).getNextStartedActivity();

        ActivityController<HibernateAppActivity> controller = Robolectric.buildActivity(HibernateAppActivity.class, start).setup();
        // Waits for the screen to restart itself with the count of hibernated apps.
        waitFor(controller, 5000);
        // The screen re-targets itself with the count; the system hands that to onNewIntent.
        Intent counted = shadowOf(controller.get()).getNextStartedActivity();
        // 2, the number of apps handed over.
        assertEquals(2, counted.getIntExtra("key_total_hibernated_size", -1));
        controller.newIntent(counted);

        // Compared as sets, since the kill order follows the HashSet and is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("com.example.video", "com.example.chat")),
                new HashSet<>(HibernateAppPresenterTest.KillRecordingActivityManager.killed));
        HibernateRecords records = BatterySaverManager.getInstance(app).getHibernateRecords();
        assertTrue(records.isRecentlyHibernated("com.example.video"));
        assertTrue(records.isRecentlyHibernated("com.example.chat"));
        // The g0 string formatted with the count 2.
        assertEquals(app.getString(R.string.g0, 2), ((TextView) controller.get().findViewById(R.id.vb)).getText().toString());

        // Three seconds pass before the screen opens the task result and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TaskResultActivity.class.getName(), result.getComponent().getClassName());
        // Source 6 marks a hibernate result. The network case below sends 7.
        assertEquals(6, result.getIntExtra("source", -1));
        assertEquals(app.getString(R.string.v3, 2), result.getStringExtra("message"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void networkResult_showsItsOwnText() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        // Starts the same activity, but for the network result instead of hibernating.
        HibernateAppActivity.showNetworkResult(host.get());
        Intent start = shadowOf(host.get()).getNextStartedActivity();

        ActivityController<HibernateAppActivity> controller = Robolectric.buildActivity(HibernateAppActivity.class, start).setup();
        String text = app.getString(R.string.fw);
        assertEquals(text, ((TextView) controller.get().findViewById(R.id.vb)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(7, result.getIntExtra("source", -1));
        assertEquals(app.getString(R.string.wu), result.getStringExtra("title"));
        // The same text shown on screen is passed on as the result's message, under the wu title.
        assertEquals(text, result.getStringExtra("message"));
    }
}
