package com.alsato.boost.phoneboost;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test input for the boost features: installed and running apps, their memory, and a record of
 * the apps the code stops.
 */
public final class BoostTestSupport {

    /**
     * Adds what the stock shadow lacks: every stopped package is kept, and each process reports
     * the memory set for its pid.
     */
    @Implements(ActivityManager.class)
    public static class BoostShadowActivityManager extends ShadowActivityManager {
        public static final List<String> killedPackages = new ArrayList<>();
        public static final Map<Integer, Integer> pssKbByPid = new HashMap<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killedPackages.add(packageName);
            super.killBackgroundProcesses(packageName);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer pss = pssKbByPid.get(pids[i]);
                infos[i].dalvikPss = pss == null ? 0 : pss;
            }
            return infos;
        }
    }

    private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    private BoostTestSupport() {
    }

    /**
     * Singletons outlive a test while the Application does not: start each test from scratch.
     */
    public static void reset() {
        for (String singleton : new String[]{"com.alsato.boost.phoneboost.PhoneBoostManager",
                "com.alsato.boost.phoneboost.business.MemoryBoostManager",
                "com.alsato.boost.cpucooler.CpuCoolerManager",
                "com.alsato.boost.cpucooler.business.CpuTemperatureSensor",
                "com.alsato.boost.autoboost.manager.AutoBoostManager"}) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton), "instance", null);
            } catch (ClassNotFoundException e) {
                // Not in the build yet.
            }
        }
        // Background work runs at once on the calling thread; what it posts back runs when the
        // test idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BoostShadowActivityManager.killedPackages.clear();
        BoostShadowActivityManager.pssKbByPid.clear();
        processes.clear();
    }

    /** Two user apps running besides this one: Mail (pid 101, 20 MB) and Game (pid 102, 80 MB). */
    public static void runMailAndGame(Context context) {
        installApp(context, "com.example.mail", "Mail", false);
        installApp(context, "com.example.game", "Game", false);
        runApp(context, "com.example.mail", 101, 20_000);
        runApp(context, "com.example.game", 102, 80_000);
    }

    public static void installApp(Context context, String packageName, String label, boolean system) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * A running process of the package with the given pid and memory (PSS, in KB).
     */
    public static void runApp(Context context, String packageName, int pid, int pssKb) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
        processes.add(process);
        BoostShadowActivityManager.pssKbByPid.put(pid, pssKb);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    public static void setMemory(Context context, long total, long available) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = total;
        memoryInfo.availMem = available;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }
}
