/*
 * A process-wide singleton that lists the running apps the battery saver can offer to hibernate.
 * It also owns the HibernateRecords that getDrainApps consults. getDrainApps first collects
 * candidates from the running processes and then from the running services. It then filters them
 * in one pass and sorts the survivors. Labels are filled in during that pass, so the sort can
 * order by them.
 */
package com.alsato.boost.batterysaver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.batterysaver.business.HibernateRecords;
import com.alsato.boost.batterysaver.helper.BatteryWhitelist;
import com.alsato.boost.batterysaver.model.BatteryAppInfo;
import com.alsato.boost.common.AppSettings;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the running apps that drain the battery and keeps the records of hibernated apps.
 */
public class BatterySaverManager {
    private static final ThLogger logger = ThLogger.create(BatterySaverManager.class.getSimpleName());

    /**
     * The instance holds the application context, not the caller's, so keeping it in a static
     * field does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BatterySaverManager instance;

    private final Context context;
    private final HibernateRecords hibernateRecords;

    private BatterySaverManager(Context context) {
        this.context = context.getApplicationContext();
        this.hibernateRecords = new HibernateRecords(this.context);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the locked second check stops two threads from each creating one. The context
     * argument matters only on the first call.
     */
    public static BatterySaverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BatterySaverManager.class) {
                if (instance == null) {
                    instance = new BatterySaverManager(context);
                }
            }
        }
        return instance;
    }

    public final HibernateRecords getHibernateRecords() {
        return hibernateRecords;
    }

    /**
     * The running apps, from the running processes and services, without whitelisted apps and,
     * unless always-optimize is on, without apps hibernated in the last five minutes. Sorted by
     * label.
     */
    public final List<BatteryAppInfo> getDrainApps() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        BatteryWhitelist whitelist = BatteryWhitelist.getInstance(context);
        // Read once per call, so a change to the setting takes effect at the next scan.
        boolean alwaysOptimize = AppSettings.isAlwaysOptimizeEnabled(context);

        // Package names already handled. A package that appears in several processes or services
        // is judged once, with the uid of its first entry.
        Set<String> seen = new HashSet<>();
        List<BatteryAppInfo> drainApps = new ArrayList<>();
        List<BatteryAppInfo> candidates = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Processes whose pkgList is null add no candidates.
                if (process.pkgList == null) {
                    continue;
                }
                // A process can host several packages; each becomes a candidate carrying the
                // process uid.
                for (String packageName : process.pkgList) {
                    candidates.add(new BatteryAppInfo(packageName, process.uid));
                }
            }
        }
        // Integer.MAX_VALUE asks for all running services instead of a capped number.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                candidates.add(new BatteryAppInfo(service.service.getPackageName(), service.uid));
            }
        }

        for (BatteryAppInfo app : candidates) {
            // Duplicates are dropped before any other check, so a package rejected once is not
            // tested again from a later entry.
            if (!seen.add(app.packageName)) {
                continue;
            }
            if (whitelist.isWhitelisted(app.packageName, app.uid)) {
                continue;
            }
            // Example: an app hibernated three minutes ago is skipped when always-optimize is off,
            // and listed when it is on.
            if (!alwaysOptimize && hibernateRecords.isRecentlyHibernated(app.packageName)) {
                continue;
            }
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(app.packageName, 0);
                app.label = packageManager.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                logger.logWarn("Package not found: " + app.packageName);
                continue;
            }
            drainApps.add(app);
        }
        // Uses BatteryAppInfo.compareTo, which orders by the label set above, ignoring case.
        Collections.sort(drainApps);
        return drainApps;
    }
}
