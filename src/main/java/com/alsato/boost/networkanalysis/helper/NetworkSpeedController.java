package com.alsato.boost.networkanalysis.helper;

import android.os.SystemClock;

import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.welvelix.common.ThLogger;

/**
 * Measures traffic between two samples: start() takes the first snapshot, each sample()
 * refreshes it into per-app deltas and works out the device-wide speed over the time between the
 * two samples.
 */
public class NetworkSpeedController {
    private static final ThLogger LOG = ThLogger.forClass(NetworkSpeedController.class);

    private final NetworkTrafficMonitor monitor;
    private NetworkQuery query;
    private long lastSampleTime;

    public NetworkSpeedController(NetworkTrafficMonitor monitor) {
        this.monitor = monitor;
    }

    public final NetworkQuery start() {
        query = monitor.getSnapshot();
        lastSampleTime = SystemClock.elapsedRealtime();
        return query;
    }

    /**
     * Returns the refreshed query with totalDownload and totalUpload in bytes per second.
     */
    public final NetworkQuery sample() {
        if (query == null) {
            start();
        }
        long now = SystemClock.elapsedRealtime();
        NetworkQuery refreshed = monitor.refreshSnapshot(query);
        long elapsed = now - lastSampleTime;
        lastSampleTime = now;
        refreshed.totalDownload = bytesPerSecond(refreshed.rxBytes, elapsed);
        refreshed.totalUpload = bytesPerSecond(refreshed.txBytes, elapsed);
        LOG.logDebug("Download " + refreshed.totalDownload + " B/s, upload " + refreshed.totalUpload + " B/s");
        return refreshed;
    }

    /**
     * 12,000 bytes over 2,000 ms gives 6,000 bytes per second. No time or a negative span gives 0.
     */
    static long bytesPerSecond(long bytes, long elapsedMillis) {
        if (elapsedMillis <= 0 || bytes <= 0) {
            return 0;
        }
        return bytes * 1000 / elapsedMillis;
    }
}
