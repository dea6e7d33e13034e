package com.alsato.boost.phoneboost;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.phoneboost.business.BoostProgressCallback;
import com.alsato.boost.phoneboost.business.MemoryBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult;
import com.welvelix.common.ThLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Entry to phone boost: scans the running apps with their memory and stops the chosen ones.
 */
public final class PhoneBoostManager {

    private static final ThLogger logger = ThLogger.create(PhoneBoostManager.class.getSimpleName());

    @SuppressLint("StaticFieldLeak")
    private static volatile PhoneBoostManager instance;

    public final MemoryBoostManager memoryBoostManager;

    private PhoneBoostManager(Context context) {
        memoryBoostManager = MemoryBoostManager.getInstance(context);
    }

    public static PhoneBoostManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneBoostManager.class) {
                if (instance == null) {
                    instance = new PhoneBoostManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Shown or hidden with the developer's RAM demo seek bar.
     */
    public void setVisible(boolean visible) {
        memoryBoostManager.demoVisible = visible;
    }

    /**
     * Lists the running apps with their memory, largest first. Runs off the main thread. The scan
     * stops early once the callback says it is cancelled.
     */
    public ScanResult scanRunningApps(BoostProgressCallback callback) {
        ScanResult scanResult = new ScanResult();
        scanResult.apps = memoryBoostManager.queryRunningApps();
        long totalSize = 0;
        for (RunningApp app : scanResult.apps) {
            if (callback != null && callback.isCancelled()) {
                break;
            }
            app.memorySize = memoryBoostManager.readMemorySize(app.processIds);
            totalSize += app.memorySize;
            if (callback != null) {
                callback.onProgress(totalSize, app);
            }
        }
        Collections.sort(scanResult.apps, new Comparator<RunningApp>() {
            @Override
            public int compare(RunningApp first, RunningApp second) {
                return Long.compare(second.memorySize, first.memorySize);
            }
        });
        scanResult.totalSize = totalSize;
        logger.logDebug("Scanned " + scanResult.apps.size() + " running apps, " + totalSize + " bytes");
        return scanResult;
    }

    /**
     * Stops the background processes of the given apps and returns the memory that frees: the
     * scanned sizes of those apps. With null (running apps cannot be seen) it stops every installed
     * non-system app and returns how much the available memory grew.
     */
    public long cleanRunningApps(Collection<RunningApp> apps) {
        if (apps == null) {
            long availableBefore = memoryBoostManager.getMemoryInfo().available;
            List<String> packageNames = memoryBoostManager.getInstalledUserPackages();
            for (String packageName : packageNames) {
                memoryBoostManager.killApp(packageName);
            }
            return Math.max(0, memoryBoostManager.getMemoryInfo().available - availableBefore);
        }
        long freedSize = 0;
        for (RunningApp app : apps) {
            memoryBoostManager.killApp(app.packageName);
            if (app.memorySize > 0) {
                freedSize += app.memorySize;
            }
        }
        logger.logDebug("Stopped " + apps.size() + " apps, freed " + freedSize + " bytes");
        return freedSize;
    }
}
