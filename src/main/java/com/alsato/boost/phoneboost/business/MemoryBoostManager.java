package com.alsato.boost.phoneboost.business;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.phoneboost.BoostHistory;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device memory, lists the apps that are running (other than this app and system apps)
 * and decides whether a boost is due.
 */
public final class MemoryBoostManager {

    private static final ThLogger logger = ThLogger.forClass(MemoryBoostManager.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile MemoryBoostManager instance;

    private final Context context;
    private final ActivityManager activityManager;

    /**
     * Set once MemoryBoostWorker has taken its first reading.
     */
    public volatile boolean ready = false;

    /**
     * True while the developer's RAM demo seek bar is shown; the worker then stops posting real
     * readings so the demo values stay on screen.
     */
    public volatile boolean demoVisible = false;

    private MemoryBoostManager(Context context) {
        this.context = context.getApplicationContext();
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static MemoryBoostManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MemoryBoostManager.class) {
                if (instance == null) {
                    instance = new MemoryBoostManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Whether the running apps of others can be seen here. Newer Android versions hide them; then
     * a boost cannot offer a list and stops the background processes of all installed apps.
     */
    public static boolean canScanRunningApps() {
        MemoryBoostManager manager = instance;
        return manager != null && !manager.queryRunningApps().isEmpty();
    }

    /**
     * A new MemoryInfo from the system on each call, so callers may change it.
     */
    public MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo systemMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(systemMemoryInfo);
        return new MemoryInfo(systemMemoryInfo.totalMem, systemMemoryInfo.availMem);
    }

    /**
     * False within the remote config's "memory boost not clean" interval after the last recorded
     * boost: the phone then counts as already boosted.
     */
    public boolean needsBoost() {
        long sinceLastBoost = System.currentTimeMillis() - BoostHistory.getLastBoostTime(context);
        return sinceLastBoost < 0 || sinceLastBoost >= FeatureToggles.getMemoryBoostNotCleanInterval();
    }

    /**
     * The running apps, one entry per package with its process ids; sizes are not read here.
     * Between Lollipop and Nougat the process list comes from /proc through android-processes,
     * elsewhere from ActivityManager.
     */
    public List<RunningApp> queryRunningApps() {
        List<ActivityManager.RunningAppProcessInfo> processes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            processes = AndroidProcesses.getRunningAppProcessInfo(context);
        } else {
            processes = activityManager.getRunningAppProcesses();
        }
        Map<String, List<Integer>> pidsByPackage = new LinkedHashMap<>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String[] packageNames = process.pkgList;
                if (packageNames == null || packageNames.length == 0) {
                    // A process named "package:service" belongs to "package".
                    int colon = process.processName == null ? -1 : process.processName.indexOf(':');
                    packageNames = new String[]{colon < 0 ? process.processName : process.processName.substring(0, colon)};
                }
                for (String packageName : packageNames) {
                    if (packageName == null) {
                        continue;
                    }
                    List<Integer> pids = pidsByPackage.get(packageName);
                    if (pids == null) {
                        pids = new ArrayList<>();
                        pidsByPackage.put(packageName, pids);
                    }
                    pids.add(process.pid);
                }
            }
        }

        PackageManager packageManager = context.getPackageManager();
        List<RunningApp> runningApps = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> entry : pidsByPackage.entrySet()) {
            String packageName = entry.getKey();
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            RunningApp app = new RunningApp(packageName);
            app.label = packageManager.getApplicationLabel(applicationInfo).toString();
            app.processIds = new int[entry.getValue().size()];
            for (int i = 0; i < app.processIds.length; i++) {
                app.processIds[i] = entry.getValue().get(i);
            }
            runningApps.add(app);
        }
        return runningApps;
    }

    /**
     * Memory used by the given processes in bytes (their total PSS), 0 when the system does not
     * tell.
     */
    public long readMemorySize(int[] processIds) {
        long size = 0;
        try {
            android.os.Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(processIds);
            if (memoryInfos != null) {
                for (android.os.Debug.MemoryInfo memoryInfo : memoryInfos) {
                    if (memoryInfo != null) {
                        size += memoryInfo.getTotalPss() * 1024L;
                    }
                }
            }
        } catch (RuntimeException e) {
            logger.logErrorWithTrace("Fail to read process memory", e);
        }
        return size;
    }

    /**
     * Stops the background processes of one package.
     */
    public void killApp(String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * The installed apps that are not system apps and not this app: what a boost stops when it
     * cannot see which apps run.
     */
    public List<String> getInstalledUserPackages() {
        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(0)) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !applicationInfo.packageName.equals(context.getPackageName())) {
                packageNames.add(applicationInfo.packageName);
            }
        }
        return packageNames;
    }
}
