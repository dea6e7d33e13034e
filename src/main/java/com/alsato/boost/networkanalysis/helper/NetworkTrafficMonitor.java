/*
 * Estimates per-app network traffic between two moments by pairing a list of recently active apps
 * with cumulative per-uid byte counters. getSnapshot picks the app source by Android version
 * (running processes, running services or the last hour of usage events) and the counter source
 * (TrafficStats below 6.0, otherwise mobile plus Wi-Fi sums from NetworkStatsManager). Each app is
 * filtered through shouldSkip, and the device-wide totals are stored as a baseline. That same
 * NetworkQuery must then go back into refreshSnapshot, which turns counter growth into per-app
 * deltas and advances each app's stored counters; attributeUnaccounted then hands traffic that no
 * app explains to one app. One shared instance keeps a package-to-uid cache and hibernation
 * timestamps across calls.
 */
package com.alsato.boost.networkanalysis.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseLongArray;

import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.batterysaver.helper.BatteryWhitelist;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkTrafficMonitor {

    /**
     * Public so the polling task logs through it as well.
     */
    public static final ThLogger LOG = ThLogger.forClass(NetworkTrafficMonitor.class);

    /**
     * Holds only the application context taken in the constructor, so the singleton keeps no
     * activity alive; volatile so the double-checked getInstance publishes a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NetworkTrafficMonitor sInstance;

    public Context context;
    public ConnectivityManager connectivityManager;
    public WifiManager wifiManager;
    public TelephonyManager telephonyManager;
    /**
     * Passed as the subscriber to every mobile query in queryNetworkStats and hasNetworkUsage.
     */
    private String subscriberId = "";

    /**
     * Only set from Android 6.0; every use of it in this class sits behind a 6.0 version check.
     */
    private NetworkStatsManager networkStatsManager;

    /**
     * Only set from Android 5.1; collectUsageStatsApps reads it without a null check, and it is
     * reached only through the 6.0 and later snapshot builders.
     */
    private UsageStatsManager usageStatsManager;

    /**
     * Device-wide byte totals at the previous poll, seeded when the instance is built and advanced
     * by TrafficPollTask after each speed event so the next event measures only the following
     * interval.
     */
    public volatile long lastRxBytes = TrafficStats.getTotalRxBytes();
    public volatile long lastTxBytes = TrafficStats.getTotalTxBytes();

    /**
     * Package name to uid cache, filled by getUidByPackage and by the process and service snapshot
     * builders; failed lookups are never stored.
     */
    private Map<String, Integer> packageUids;

    /**
     * Package name to SystemClock.elapsedRealtime() stamp set by hibernateApp; shouldSkip reads it
     * and removes stamps older than five minutes.
     */
    public Map<String, Long> lastSeenTimes;

    private BatteryWhitelist whitelist;

    private PackageManager packageManager;
    private ActivityManager activityManager;

    /**
     * Last snapshot, written by TrafficPollTask, which passes it back into refreshSnapshot on each
     * poll.
     */
    NetworkQuery trafficSnapshot;

    @SuppressLint("HardwareIds")
    private NetworkTrafficMonitor(Context context) {
        // Every service below is fetched from the application context, which the singleton may
        // hold for the life of the process.
        this.context = context.getApplicationContext();
        packageManager = this.context.getPackageManager();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkStatsManager = (NetworkStatsManager) this.context.getSystemService(Context.NETWORK_STATS_SERVICE);
        }

        if (PermissionHelper.isAndroid51OrLater()) {
            usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        }

        // getSubscriberId requires READ_PHONE_STATE, so it is called only once that permission is
        // granted; otherwise the field keeps its initial value.
        if (telephonyManager != null && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            subscriberId = telephonyManager.getSubscriberId();
        }
        packageUids = new HashMap<>();
        lastSeenTimes = new HashMap<>();
        whitelist = BatteryWhitelist.getInstance(this.context);
    }

    /**
     * Double-checked locking: the unlocked read keeps later calls cheap, and the second check
     * under the class lock stops two threads that both saw null from building two instances. The
     * context argument only matters on the first call; later calls ignore it.
     */
    public static NetworkTrafficMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NetworkTrafficMonitor.class) {
                if (sInstance == null) {
                    sInstance = new NetworkTrafficMonitor(context);
                }
            }
        }
        return sInstance;
    }


    /**
     * Marks the package as just hibernated, so shouldSkip leaves it out for five minutes.
     */
    public final void hibernateApp(String pkg) {
        // elapsedRealtime is used so the five-minute window is not shifted by wall-clock changes.
        lastSeenTimes.put(pkg, SystemClock.elapsedRealtime());
    }

    /**
     * Check if a process should be skipped according to different conditions
     *
     * @param pkg the package name of skip-checking process
     * @param uid the uid of skip-checking process
     * @return true if the package is whitelisted, or was seen within the last five minutes
     * while always-optimize is off; false otherwise
     */
    private boolean shouldSkip(String pkg, int uid) {
        // A whitelisted package is skipped whatever its timestamp says.
        if (whitelist.isWhitelisted(pkg, uid)) {
            return true;
        }

        boolean result = true;
        // With always-optimize on, the timestamps are not consulted, so a package that is not
        // whitelisted is never skipped.
        if (!AppSettings.isAlwaysOptimizeEnabled(context)) {
            if (lastSeenTimes.containsKey(pkg)) {
                // Example: stamped at 1,000,000 ms and checked at 1,200,000 ms gives 200,000 ms,
                // within the 300,000 ms limit, so the package is skipped; checked at 1,400,000 ms
                // it gives 400,000 ms and the stale stamp is removed so the map does not keep
                // growing.
                long lastUsageTime = SystemClock.elapsedRealtime() - lastSeenTimes.get(pkg);
                if (lastUsageTime <= 5 * 60 * 1000) {
                    result = false;
                } else {
                    lastSeenTimes.remove(pkg);
                }
            }
        }

        // result is true when the package should be kept, so its negation is returned.
        return !result;
    }

    /**
     * Lists each distinct package with a usage event between one hour ago and 2.5 seconds ahead,
     * in the order of each package's first event; uids come from getUidByPackage and are -1 for a
     * package it cannot resolve.
     */
    private List<AppTrafficInfo> collectUsageStatsApps() {
        List<AppTrafficInfo> snapshot = new ArrayList<>();
        Set<String> apps = new HashSet<>();
        long currentTime = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(currentTime - 60 * 60 * 1000L, currentTime + 2500);
        if (events != null) {
            // One Event object is filled in place by every getNextEvent call, so its package name
            // is read before the next event overwrites it.
            UsageEvents.Event e = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                if (events.getNextEvent(e)) {
                    String pn = e.getPackageName();
                    if (!apps.contains(pn)) {
                        apps.add(pn);
                        AppTrafficInfo info = new AppTrafficInfo(pn);
                        info.uid = getUidByPackage(pn);
                        snapshot.add(info);
                    }
                }
            }
        }
        return snapshot;
    }

    /**
     * Returns -1 for an empty name or a package the PackageManager cannot find.
     */
    public final int getUidByPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return -1;
        }

        // Unlocked fast path; on a miss the check is repeated under the class lock, so a lookup
        // finished meanwhile by another thread is reused.
        if (packageUids.containsKey(pkg)) {
            return packageUids.get(pkg);
        }

        synchronized (NetworkTrafficMonitor.class) {
            if (packageUids.containsKey(pkg)) {
                return packageUids.get(pkg);
            }


            int uid = -1;
            try {
                PackageInfo info = packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
                uid = info.applicationInfo.uid;
                // Only a successful lookup is cached, so a missing package is looked up again on
                // every call.
                packageUids.put(pkg, uid);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logError("PackageName Not Found: " + pkg);
            }
            return uid;
        }
    }

    /**
     * Sums, per uid, the bytes in every bucket of the mobile and Wi-Fi summaries from time 0 to
     * now, giving cumulative totals; the first array holds sent bytes, the second received. If a
     * query or read throws, the error is logged and whatever was summed so far is returned, so
     * both arrays can be empty or partial.
     */
    private Pair<SparseLongArray, SparseLongArray> queryNetworkStats() {
        SparseLongArray txUidTraffic = new SparseLongArray();
        SparseLongArray rxUidTraffic = new SparseLongArray();
        NetworkStats stats_activeNetwork = null, stats_wifiNetwork = null;
        try {
            stats_activeNetwork = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, 0, System.currentTimeMillis());
            stats_wifiNetwork = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());
            NetworkStats.Bucket b0 = new NetworkStats.Bucket();
            while (stats_activeNetwork.hasNextBucket()) {
                stats_activeNetwork.getNextBucket(b0);

                int uid = b0.getUid();
                // SparseLongArray.get returns 0 for a missing uid, so both branches store the same
                // running sum; e.g. buckets of 300 and 200 sent bytes for one uid leave 500.
                if (txUidTraffic.get(uid) != 0) {
                    txUidTraffic.put(uid, txUidTraffic.get(uid) + b0.getTxBytes());
                } else {
                    txUidTraffic.put(uid, b0.getTxBytes());
                }

                if (rxUidTraffic.get(uid) != 0) {
                    rxUidTraffic.put(uid, rxUidTraffic.get(uid) + b0.getRxBytes());
                } else {
                    rxUidTraffic.put(uid, b0.getRxBytes());
                }
            }
            NetworkStats.Bucket b1 = new NetworkStats.Bucket();
            // Wi-Fi buckets add onto the mobile sums, so a uid with 500 mobile and 700 Wi-Fi sent
            // bytes ends at 1,200.
            while (stats_wifiNetwork.hasNextBucket()) {
                stats_wifiNetwork.getNextBucket(b1);

                int uid = b1.getUid();
                if (txUidTraffic.get(uid) != 0) {
                    txUidTraffic.put(uid, txUidTraffic.get(uid) + b1.getTxBytes());
                } else {
                    txUidTraffic.put(uid, b1.getTxBytes());
                }

                if (rxUidTraffic.get(uid) != 0) {
                    rxUidTraffic.put(uid, rxUidTraffic.get(uid) + b1.getRxBytes());
                } else {
                    rxUidTraffic.put(uid, b1.getRxBytes());
                }
            }
        } catch (Exception e) {
            LOG.logThrowable(e);
            Crashlytics.logException(e);
        } finally {
            // Both results are closed even after a failure; either may still be null if its query
            // threw.
            if (stats_activeNetwork != null) {
                stats_activeNetwork.close();
            }
            if (stats_wifiNetwork != null) {
                stats_wifiNetwork.close();
            }
        }

        return new Pair<>(txUidTraffic, rxUidTraffic);
    }

    /**
     * Tells whether the uid shows any traffic: below 6.0 from TrafficStats' cumulative counters,
     * otherwise from the uid's detailed mobile and Wi-Fi history since time 0. An exception keeps
     * whatever usage was read so far, so a failed query can yield false.
     */
    private boolean hasNetworkUsage(int uid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid) > 0;
        }
        long mobileUsage = 0, wifiUsage = 0;
        NetworkStats stats_activeNetwork = null, stats_wifiNetwork = null;
        try {
            stats_activeNetwork = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, subscriberId, 0, System.currentTimeMillis(), uid);
            stats_wifiNetwork = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis(), uid);
            NetworkStats.Bucket b0 = new NetworkStats.Bucket();
            NetworkStats.Bucket b1 = new NetworkStats.Bucket();
            // only the last bucket of each network is kept
            while (stats_activeNetwork.hasNextBucket()) {
                stats_activeNetwork.getNextBucket(b0);
                mobileUsage = b0.getTxBytes() + b0.getRxBytes();
            }

            while (stats_wifiNetwork.hasNextBucket()) {
                stats_wifiNetwork.getNextBucket(b1);
                wifiUsage = b1.getTxBytes() + b1.getRxBytes();
            }
        } catch (Exception e) {
            LOG.logThrowable(e);
            Crashlytics.logException(e);
        } finally {
            if (stats_activeNetwork != null) {
                stats_activeNetwork.close();
            }
            if (stats_wifiNetwork != null) {
                stats_wifiNetwork.close();
            }
        }
        // Example: a last mobile bucket of 0 bytes and a last Wi-Fi bucket of 4,096 bytes gives
        // true.
        return mobileUsage + wifiUsage > 0;
    }

    // Invokes to measure the traffic of the time span between two calls
    public final NetworkQuery refreshSnapshot(NetworkQuery query) {
        if (query == null) return null;
        // Expects a query built by getSnapshot or returned by an earlier call, so each app's
        // txBytes and rxBytes hold cumulative counters from the same source read below and the
        // query's totals hold device totals.
        long txTraffic = 0L, rxTraffic = 0L;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (AppTrafficInfo app : query.apps) {
                long uid_txBytes = TrafficStats.getUidTxBytes(app.uid);
                long uid_rxBytes = TrafficStats.getUidRxBytes(app.uid);
                // Half the counter growth becomes the app's delta; e.g. 50,000 sent bytes at the
                // last call and 60,000 now gives 5,000. A negative result is stored as 0 in the
                // app, but the unclamped value still goes into the sums passed to
                // attributeUnaccounted.
                long tx_bytes = (uid_txBytes - app.txBytes) / 2;
                long rx_bytes = (uid_rxBytes - app.rxBytes) / 2;
                app.txDelta = tx_bytes < 0 ? 0 : tx_bytes;
                app.rxDelta = rx_bytes < 0 ? 0 : rx_bytes;
                txTraffic += tx_bytes;
                rxTraffic += rx_bytes;
                // The new counters become the baseline, so the next call measures only the
                // following span.
                app.txBytes = uid_txBytes;
                app.rxBytes = uid_rxBytes;
            }
            // Sorting happens before attribution, so apps.get(0) in attributeUnaccounted is the
            // first app in AppTrafficInfo's natural order.
            Collections.sort(query.apps);
            attributeUnaccounted(query, txTraffic, rxTraffic);
            return query;
        }
        // From Android 6.0 on, per-uid totals come from NetworkStatsManager
        Pair<SparseLongArray, SparseLongArray> pair = queryNetworkStats();
        SparseLongArray txUidTraffic = pair.first;
        SparseLongArray rxUidTraffic = pair.second;

        for (AppTrafficInfo app : query.apps) {
            long uid_txBytes = txUidTraffic.get(app.uid) != 0L ?
                    txUidTraffic.get(app.uid) : 0L;
            long uid_rxBytes = rxUidTraffic.get(app.uid) != 0L ?
                    rxUidTraffic.get(app.uid) : 0L;
            long tx_bytes = (uid_txBytes - app.txBytes) / 2;
            long rx_bytes = (uid_rxBytes - app.rxBytes) / 2;
            app.txDelta = tx_bytes < 0 ? 0 : tx_bytes;
            app.rxDelta = rx_bytes < 0 ? 0 : rx_bytes;
            txTraffic += tx_bytes;
            rxTraffic += rx_bytes;
            app.txBytes = uid_txBytes;
            app.rxBytes = uid_rxBytes;
        }

        Collections.sort(query.apps);
        attributeUnaccounted(query, txTraffic, rxTraffic);
        return query;
    }

    /**
     * Compares device-wide growth since the stored baseline with the sum of app deltas, gives any
     * surplus to a single app, then stores the new device totals and the span in the query.
     */
    private void attributeUnaccounted(NetworkQuery query, long txTraffic, long rxTraffic) {
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long spanTx = totalTxBytes - query.totalTxBytes;
        long spanRx = totalRxBytes - query.totalRxBytes;
        // Example: the device sent 8,000 bytes in the span while apps account for 5,000, so
        // unaccountedTx is 3,000.
        long unaccountedTx = spanTx - txTraffic;
        long unaccountedRx = spanRx - rxTraffic;
        List<AppTrafficInfo> apps = query.apps;
        // Keep the traffic changes reasonable
        if (txTraffic + rxTraffic <= 0L) {
            // no app traffic was measured in this span, so the traffic owned by no app goes to
            // a whitelisted app, or else to the first app
            if (!CollectionUtils.isNullOrEmpty(apps)) {
                boolean attributed = false;
                // Only one app receives the remainders: the loop stops at the first whitelisted
                // match in list order.
                List<String> whitelist = NetworkWhitelist.getInstance(context).getPackageNames();
                for (AppTrafficInfo app : apps) {
                    if (whitelist.contains(app.packageName)) {
                        app.txDelta += unaccountedTx;
                        app.rxDelta += unaccountedRx;
                        attributed = true;
                        break;
                    }
                }
                if (!attributed) {
                    apps.get(0).txDelta += unaccountedTx;
                    apps.get(0).rxDelta += unaccountedRx;
                }
            } else {
                // With no apps the span is reset to the apps' sum, so query.txBytes and rxBytes
                // report that sum, zero or negative, instead of device traffic.
                spanTx = txTraffic;
                spanRx = rxTraffic;
            }
        } else {
            // Each direction is handled on its own: device growth above the apps' sum goes to
            // apps.get(0), as in the 8,000 against 5,000 example, which adds 3,000; growth at or
            // below it, e.g. 4,000 against 5,000, reports the apps' 5,000 instead of the smaller
            // device figure.
            if (spanTx > txTraffic) {
                if (!CollectionUtils.isNullOrEmpty(apps)) {
                    apps.get(0).txDelta += unaccountedTx;
                }
            } else {
                spanTx = txTraffic;
            }
            if (spanRx > rxTraffic) {
                if (!CollectionUtils.isNullOrEmpty(apps)) {
                    apps.get(0).rxDelta += unaccountedRx;
                }
            } else {
                spanRx = rxTraffic;
            }
        }
        // These device totals are the baseline the next refreshSnapshot call subtracts from.
        query.totalTxBytes = totalTxBytes;
        query.totalRxBytes = totalRxBytes;
        query.txBytes = spanTx;
        query.rxBytes = spanRx;
    }

    /**
     * Builds a fresh query whose per-app counters and device totals serve as the baseline for
     * refreshSnapshot. Android 6.0 uses running processes plus usage events, 7.0 and 7.1 running
     * services plus usage events, 8.0 and later usage events alone, and below 6.0 only running
     * processes are read.
     */
    public final NetworkQuery getSnapshot() {
        // below Android 6.0 the running processes and TrafficStats are used
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return buildSnapshotFromProcesses();
        }

        // Android 6.0 to 7.1 use running processes or services besides the usage events
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return buildSnapshotFromProcessesAndUsage();
            } else {
                return buildSnapshotFromRunningServices();
            }

        }

        return buildSnapshotFromUsageEvents();
    }

    // use the running app processes and TrafficStats to build a traffic status snapshot
    private NetworkQuery buildSnapshotFromProcesses() {
        // Takes one entry per package from the running processes, with TrafficStats' cumulative
        // per-uid counters as its baseline.
        NetworkQuery snapshot = new NetworkQuery();
        Set<String> apps = new HashSet<>();
        List<AppTrafficInfo> appSnapshot = new ArrayList<>();
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        long txUidTraffic, rxUidTraffic;
        for (AndroidAppProcess process : processes) {
            String pkg = process.getPackageName();
            // shouldSkip runs before the duplicate check, so a skipped package is not recorded and
            // each of its later processes is checked again.
            if (shouldSkip(pkg, process.uid)) {
                continue;
            }

            if (apps.contains(pkg)) {
                continue;
            } else {
                apps.add(pkg);
            }
            AppTrafficInfo appSnapshotEntry = new AppTrafficInfo(pkg);
            txUidTraffic = TrafficStats.getUidTxBytes(process.uid);
            rxUidTraffic = TrafficStats.getUidRxBytes(process.uid);

            appSnapshotEntry.uid = process.uid;
            appSnapshotEntry.networkUsed = hasNetworkUsage(process.uid);
            appSnapshotEntry.txBytes = txUidTraffic;
            appSnapshotEntry.rxBytes = rxUidTraffic;
            // An app whose label cannot be loaded is left out, but its package stays in the seen
            // set, so its other processes are ignored too.
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(pkg, 0);
                String label = packageManager.getApplicationLabel(ai).toString();
                appSnapshotEntry.setLabel(label);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logThrowable(e);
                continue;
            }

            appSnapshot.add(appSnapshotEntry);
        }
        // Sorted by AppTrafficInfo's natural order; the 6.0 and later builders leave sorting to
        // refreshSnapshot.
        Collections.sort(appSnapshot);
        snapshot.apps = appSnapshot;
        // Device totals are read after the per-app counters, as the baseline attributeUnaccounted
        // subtracts from.
        snapshot.totalTxBytes = TrafficStats.getTotalTxBytes();
        snapshot.totalRxBytes = TrafficStats.getTotalRxBytes();
        return snapshot;
    }

    // use NetworkStats, the running app processes and the usage events to build a traffic status snapshot
    private NetworkQuery buildSnapshotFromProcessesAndUsage() {
        // One NetworkStatsManager pass is reused for every entry, the same source refreshSnapshot
        // reads from 6.0 on.
        Pair<SparseLongArray, SparseLongArray> pair = queryNetworkStats();
        SparseLongArray txUidTraffic = pair.first;
        SparseLongArray rxUidTraffic = pair.second;

        NetworkQuery snapshot = new NetworkQuery();
        Set<String> apps = new HashSet<>();
        List<AppTrafficInfo> appSnapshot = new ArrayList<>();
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();

        for (AndroidAppProcess process : processes) {
            String pkg = process.getPackageName();
            if (shouldSkip(pkg, process.uid)) {
                continue;
            }

            if (apps.contains(pkg)) {
                continue;
            } else {
                apps.add(pkg);
            }

            AppTrafficInfo appSnapshotEntry = new AppTrafficInfo(pkg);
            int uid = process.uid;
            // Caching the process uid spares getUidByPackage a PackageManager lookup for this
            // package later.
            packageUids.put(pkg, uid);

            long uid_txBytes = txUidTraffic.get(uid) != 0L ?
                    txUidTraffic.get(uid) : 0L;
            long uid_rxBytes = rxUidTraffic.get(uid) != 0L ?
                    rxUidTraffic.get(uid) : 0L;

            appSnapshotEntry.uid = uid;
            appSnapshotEntry.networkUsed = hasNetworkUsage(uid);
            appSnapshotEntry.txBytes = uid_txBytes;
            appSnapshotEntry.rxBytes = uid_rxBytes;
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(pkg, 0);
                String label = packageManager.getApplicationLabel(ai).toString();
                appSnapshotEntry.setLabel(label);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logThrowable(e);
                continue;
            }

            appSnapshot.add(appSnapshotEntry);
        }

        // Usage-event apps are appended after the process apps; a package already taken from a
        // process is not added twice, and collectUsageStatsApps already yields each package only
        // once.
        for (AppTrafficInfo entry : collectUsageStatsApps()) {
            String pkg = entry.packageName;
            if (apps.contains(pkg)) {
                continue;
            }

            if (shouldSkip(pkg, entry.uid)) {
                continue;
            }

            int uid = entry.uid;

            long uid_txBytes = txUidTraffic.get(uid) != 0L ?
                    txUidTraffic.get(uid) : 0L;
            long uid_rxBytes = rxUidTraffic.get(uid) != 0L ?
                    rxUidTraffic.get(uid) : 0L;
            entry.networkUsed = hasNetworkUsage(uid);
            entry.txBytes = uid_txBytes;
            entry.rxBytes = uid_rxBytes;
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(entry.packageName, 0);
                String label = packageManager.getApplicationLabel(ai).toString();
                entry.setLabel(label);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logThrowable(e);
                continue;
            }

            appSnapshot.add(entry);
        }

        snapshot.apps = appSnapshot;
        snapshot.totalTxBytes = TrafficStats.getTotalTxBytes();
        snapshot.totalRxBytes = TrafficStats.getTotalRxBytes();
        return snapshot;
    }

    // uses the running services and the usage events
    private NetworkQuery buildSnapshotFromRunningServices() {
        // Same flow as the 6.0 builder, but the first pass walks running services, giving one
        // entry per package however many services it runs.
        Pair<SparseLongArray, SparseLongArray> pair = queryNetworkStats();
        SparseLongArray txUidTraffic = pair.first;
        SparseLongArray rxUidTraffic = pair.second;

        NetworkQuery snapshot = new NetworkQuery();
        Set<String> apps = new HashSet<>();
        List<AppTrafficInfo> appSnapshot = new ArrayList<>();
        List<ActivityManager.RunningServiceInfo> services
                = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            String pkg = service.service.getPackageName();
            if (shouldSkip(pkg, service.uid)) {
                continue;
            }

            if (apps.contains(pkg)) {
                continue;
            } else {
                apps.add(pkg);
            }

            AppTrafficInfo appSnapshotEntry = new AppTrafficInfo(pkg);
            int uid = service.uid;
            // Services report their own uid, which is cached just as for processes.
            packageUids.put(pkg, uid);

            long uid_txBytes = txUidTraffic.get(uid) != 0L ?
                    txUidTraffic.get(uid) : 0L;
            long uid_rxBytes = rxUidTraffic.get(uid) != 0L ?
                    rxUidTraffic.get(uid) : 0L;

            appSnapshotEntry.uid = uid;
            appSnapshotEntry.networkUsed = hasNetworkUsage(uid);
            appSnapshotEntry.txBytes = uid_txBytes;
            appSnapshotEntry.rxBytes = uid_rxBytes;
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(pkg, 0);
                String label = packageManager.getApplicationLabel(ai).toString();
                appSnapshotEntry.setLabel(label);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logThrowable(e);
                continue;
            }
            appSnapshot.add(appSnapshotEntry);
        }

        // Usage-event packages not already seen through a service are appended after the service
        // entries.
        for (AppTrafficInfo entry : collectUsageStatsApps()) {
            String pkg = entry.packageName;
            if (apps.contains(pkg)) {
                continue;
            }

            if (shouldSkip(pkg, entry.uid)) {
                continue;
            }
            int uid = entry.uid;
            long uid_txBytes = txUidTraffic.get(uid) != 0L ?
                    txUidTraffic.get(uid) : 0L;
            long uid_rxBytes = rxUidTraffic.get(uid) != 0L ?
                    rxUidTraffic.get(uid) : 0L;

            entry.networkUsed = hasNetworkUsage(uid);
            entry.txBytes = uid_txBytes;
            entry.rxBytes = uid_rxBytes;
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(entry.packageName, 0);
                String label = packageManager.getApplicationLabel(ai).toString();
                entry.setLabel(label);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logThrowable(e);
                continue;
            }

            appSnapshot.add(entry);
        }

        snapshot.apps = appSnapshot;
        snapshot.totalTxBytes = TrafficStats.getTotalTxBytes();
        snapshot.totalRxBytes = TrafficStats.getTotalRxBytes();
        return snapshot;
    }

    // uses the usage events only; newer entries go to the front
    private NetworkQuery buildSnapshotFromUsageEvents() {
        // Every app comes from the last hour of usage events, filtered by shouldSkip and given the
        // NetworkStatsManager sums as its baseline counters.
        Pair<SparseLongArray, SparseLongArray> pair = queryNetworkStats();
        SparseLongArray txUidTraffic = pair.first;
        SparseLongArray rxUidTraffic = pair.second;

        NetworkQuery snapshot = new NetworkQuery();
        List<AppTrafficInfo> appSnapshot = new ArrayList<>();

        for (AppTrafficInfo entry : collectUsageStatsApps()) {
            if (shouldSkip(entry.packageName, entry.uid)) {
                continue;
            }

            int uid = entry.uid;
            long uid_txBytes = txUidTraffic.get(uid) != 0L ?
                    txUidTraffic.get(uid) : 0L;
            long uid_rxBytes = rxUidTraffic.get(uid) != 0L ?
                    rxUidTraffic.get(uid) : 0L;

            entry.networkUsed = hasNetworkUsage(uid);
            entry.txBytes = uid_txBytes;
            entry.rxBytes = uid_rxBytes;
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(entry.packageName, 0);
                String label = packageManager.getApplicationLabel(ai).toString();
                entry.setLabel(label);
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logThrowable(e);
                continue;
            }

            // Inserting at index 0 reverses first-event order: packages first seen as A, B, C end
            // up C, B, A, so the one whose first event came last leads.
            appSnapshot.add(0, entry);
        }
        snapshot.apps = appSnapshot;
        snapshot.totalTxBytes = TrafficStats.getTotalTxBytes();
        snapshot.totalRxBytes = TrafficStats.getTotalRxBytes();
        return snapshot;
        }
}
