/*
 * Runs forever on its caller's thread, polling about every four seconds: it builds a fresh
 * snapshot, sleeps, refreshes that snapshot to get per-app deltas over the sleep, and posts a
 * NetworkSpeedEvent with the device-wide rate and the first app's label.
 */
package com.alsato.boost.networkanalysis.helper;

import android.net.TrafficStats;
import android.os.Build;

import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;

import org.greenrobot.eventbus.EventBus;

public final class TrafficPollTask implements Runnable {

    final NetworkTrafficMonitor monitor;

    public TrafficPollTask(NetworkTrafficMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        // The loop has no exit; an interrupt is logged and polling continues.
        for (;;) {
            // update open apps every 4 seconds
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || PermissionHelper.isUsageGranted(monitor.context)) {
                monitor.trafficSnapshot = monitor.getSnapshot();
            }

            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                NetworkTrafficMonitor.LOG.logThrowable(e);
            }

            long traffic = TrafficStats.getTotalRxBytes();
            long txTraffic = TrafficStats.getTotalTxBytes();

             // The refresh measures against the snapshot built before the sleep, so the deltas
             // cover that four-second span.
             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || PermissionHelper.isUsageGranted(monitor.context)) {
                 monitor.trafficSnapshot = monitor.refreshSnapshot(monitor.trafficSnapshot);
            }

            String info = "";
            if (monitor.trafficSnapshot != null &&
                    !CollectionUtils.isNullOrEmpty(monitor.trafficSnapshot.apps)) {
                info = monitor.trafficSnapshot.apps.get(0).label;
            }

            // Dividing by 4 turns growth over the sleep into bytes per second; 40,000 bytes
            // received gives 10,000.
            EventBus.getDefault().post(new NetworkSpeedEvent(
                    (int) ((txTraffic - monitor.lastTxBytes) / 4), (int) (traffic - monitor.lastRxBytes) / 4, info));

            monitor.lastRxBytes = traffic;
            monitor.lastTxBytes = txTraffic;
        }
    }
}
