/*
 * Checks which running apps the battery saver manager reports as draining. setUp clears the
 * manager and whitelist singletons through reflection, so each test builds new ones against the
 * current application. install registers a package with a label and uid, and process builds a
 * running-process entry with the same uid. The single test runs five processes, hibernates one,
 * and expects only Chat and Video back.
 */
package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alsato.boost.batterysaver.helper.BatteryWhitelist;
import com.alsato.boost.batterysaver.model.BatteryAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverManagerTest {
    private Application app;

    @Before
    public void setUp() {
        // Without this, a singleton created in an earlier test would keep its old application and
        // state.
        ReflectionHelpers.setStaticField(BatterySaverManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BatteryWhitelist.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    private void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Every entry uses pid 1. Only the package name and uid differ between entries.
     */
    private ActivityManager.RunningAppProcessInfo process(String packageName, int uid) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 1, new String[]{packageName});
        process.uid = uid;
        return process;
    }

    @Test
    public void drainApps_leaveOutWhitelistedThisAppAndJustHibernated() {
        install("com.example.video", "Video", 10101);
        install("com.example.chat", "Chat", 10102);
        install("com.example.maps", "Maps", 10103);
        // uid 1000 here, while the user apps use 10101 to 10103.
        install("com.example.system", "System Thing", 1000);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process("com.example.video", 10101));
        processes.add(process("com.example.chat", 10102));
        processes.add(process("com.example.maps", 10103));
        processes.add(process("com.example.system", 1000));
        // This program's own process is listed too, with uid 10100.
        processes.add(process(app.getPackageName(), 10100));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        BatterySaverManager manager = BatterySaverManager.getInstance(app);
        // Maps is marked as just hibernated before the list is built, so it must drop out even
        // though its process is running.
        manager.getHibernateRecords().hibernateApp("com.example.maps");
        List<BatteryAppInfo> drainApps = manager.getDrainApps();

        // Of five processes, Maps, System Thing and this app's own are left out, which leaves two.
        assertEquals(2, drainApps.size());
        // Chat comes before Video although Video's process is listed first, so the result is not
        // in process order.
        assertEquals("Chat", drainApps.get(0).label);
        assertEquals("Video", drainApps.get(1).label);
    }
}
