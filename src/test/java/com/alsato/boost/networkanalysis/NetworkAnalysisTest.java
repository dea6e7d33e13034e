/*
 * Robolectric tests of network analysis, with NetworkStatsManager answered by
 * ShadowUidNetworkStatsManager. usedApp fills that shadow's per-uid byte counts, installs the
 * package, and adds a recent resume event in UsageStatsManager. setUp clears three singletons by
 * reflection. The presenter test polls in real time until the second, measured listing reaches
 * RecordingView. The speed test drives NetworkSpeedController with ShadowTrafficStats totals and
 * the shadow clock. The last test checks that a query with no used apps lists nothing.
 */
package com.alsato.boost.networkanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alsato.boost.batterysaver.helper.BatteryWhitelist;
import com.alsato.boost.networkanalysis.helper.NetworkSpeedController;
import com.alsato.boost.networkanalysis.helper.NetworkTrafficMonitor;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisMainContract;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUidNetworkStatsManager.class, ShadowUidNetworkStatsManager.ShadowBucketNetworkStats.class})
public class NetworkAnalysisTest {
    private Application app;

    @Before
    public void setUp() {
        // Nulling these static fields keeps instances made in an earlier test, with its own
        // context and state, from being reused here, provided each is rebuilt on next use.
        ReflectionHelpers.setStaticField(NetworkNameManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkTrafficMonitor.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BatteryWhitelist.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // Robolectric publishes no network stats service; the shadowed manager answers instead.
        shadowOf(app).setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
    }

    /**
     * Installs an app that was used in the last minute and has sent and received these bytes.
     */
    public static void usedApp(Application app, String packageName, String label, int uid, long txBytes, long rxBytes) {
        // The uid ties this package to the bytes set on the shadow stats manager below. Two apps
        // given the same uid would share one entry.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // nonLocalizedLabel supplies the label without a string resource. It is the text the
        // listings' label field is compared against.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The resume event one minute back is what marks the app as recently used, as the test
        // with no used apps shows by listing nothing.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis() - 60 * 1000L, UsageEvents.Event.ACTIVITY_RESUMED);
        // These are cumulative bytes, which the shadow reports for Wi-Fi only. For example, Maps
        // with 1000 sent and 4000 received totals 5000.
        ShadowUidNetworkStatsManager.setUidBytes(uid, txBytes, rxBytes);
    }

    @Test
    public void mainPresenter_listsAppsHeaviestFirstWithTheirBytes() throws InterruptedException {
        usedApp(app, "com.example.maps", "Maps", 10201, 1000, 4000);
        usedApp(app, "com.example.video", "Video", 10202, 2000, 18000);
        usedApp(app, "com.example.notes", "Notes", 10203, 100, 400);

        RecordingView view = new RecordingView();
        NetworkAnalysisMainPresenter presenter = new NetworkAnalysisMainPresenter();
        presenter.takeView(view);
        presenter.refresh();
        // The first listing comes at once, the measured one about two seconds later.
        long deadline = System.currentTimeMillis() + 10000;
        // Real time is needed because the measured listing waits off the main thread. Each pass
        // sleeps 20 ms, then idles the main looper so posted callbacks reach the view. After ten
        // seconds the loop gives up with measured still null, and the assertions below fail.
        while (view.measured == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view is detached once the measured listing is in, before the results are read.
        presenter.dropView();

        assertTrue(view.loadingShown);
        assertEquals(3, view.firstListing.apps.size());
        List<AppTrafficInfo> apps = view.measured.apps;
        assertEquals(3, apps.size());
        // Rows are sorted by total bytes, largest first: Video 2000 + 18000 = 20000, Maps 1000 +
        // 4000 = 5000, Notes 100 + 400 = 500.
        assertEquals("Video", apps.get(0).label);
        assertEquals(20000, apps.get(0).txBytes + apps.get(0).rxBytes);
        assertEquals("Maps", apps.get(1).label);
        assertEquals(5000, apps.get(1).txBytes + apps.get(1).rxBytes);
        assertEquals("Notes", apps.get(2).label);
        assertEquals(500, apps.get(2).txBytes + apps.get(2).rxBytes);
        // Every listed app used the network, so all are preselected.
        assertEquals(3, view.selected.size());
    }

    @Test
    public void speed_isTheDeviceSpanOverTheTimeBetweenTwoSamples() {
        usedApp(app, "com.example.maps", "Maps", 10201, 1000, 4000);
        // These device totals, 100000 received and 50000 sent, are in place before start, so the
        // deltas below are measured from them.
        ShadowTrafficStats.setTotalRxBytes(100000);
        ShadowTrafficStats.setTotalTxBytes(50000);
        NetworkSpeedController controller = new NetworkSpeedController(NetworkNameManager.getInstance(app).helper);
        controller.start();

        // 12,000 bytes in and 4,000 out over two seconds, none of it counted for an app.
        ShadowTrafficStats.setTotalRxBytes(112000);
        ShadowTrafficStats.setTotalTxBytes(54000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        // Download is 112000 − 100000 = 12000 bytes over 2000 ms, giving 6000 per second. Upload
        // is 54000 − 50000 = 4000 bytes over 2 s, giving 2000 per second.
        NetworkQuery sampled = controller.sample();

        assertEquals(6000, sampled.totalDownload);
        assertEquals(2000, sampled.totalUpload);
        // Traffic no app accounts for is credited to the first listed app.
        assertEquals(12000, sampled.apps.get(0).rxDelta);
        assertEquals(4000, sampled.apps.get(0).txDelta);
    }

    @Test
    public void noUsedApps_queryHasNothingToStop() {
        // The landing hands over to the network result when this list is empty.
        NetworkNameManager manager = NetworkNameManager.getInstance(app);
        // usedApp is not called here, so no package has usage events or uid bytes.
        NetworkQuery previous = manager.queryStore.getPreviousQuery();
        assertTrue(manager.queryNetwork(previous).apps.isEmpty());
    }

    // Keeps the first listing (showSpeed false) apart from the measured one (showSpeed true). A
    // second call of either kind overwrites the earlier value.
    private final class RecordingView implements NetworkAnalysisMainContract.View {
        boolean loadingShown;
        NetworkQuery firstListing;
        NetworkQuery measured;
        Set<AppTrafficInfo> selected;

        @Override
        public void showLoadingState() {
            loadingShown = true;
        }

        @Override
        public void resetAdapterIfPending() {
        }

        @Override
        public void showScanResult(boolean showSpeed, NetworkQuery current, Set<AppTrafficInfo> selected) {
            if (showSpeed) {
                measured = current;
                this.selected = selected;
            } else {
                firstListing = current;
            }
        }

        @Override
        public void showStatus(String status) {
        }

        @Override
        public Context getActivityContext() {
            return app;
        }

        @Override
        public Context getContext() {
            return app;
        }
    }
}
