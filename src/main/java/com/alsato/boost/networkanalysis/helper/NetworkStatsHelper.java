package com.alsato.boost.networkanalysis.helper;

import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.welvelix.common.ThLogger;

/**
 * Hands out the query a new traffic measurement starts from: the traffic worker's last sample
 * when it has taken one, else a fresh snapshot.
 */
public class NetworkStatsHelper {
    private static final ThLogger LOG = ThLogger.forClass(NetworkStatsHelper.class);

    private final NetworkTrafficMonitor monitor;

    public NetworkStatsHelper(NetworkTrafficMonitor monitor) {
        this.monitor = monitor;
    }

    public final NetworkQuery getPreviousQuery() {
        NetworkQuery previous = monitor.trafficSnapshot;
        if (previous != null) {
            return previous;
        }
        LOG.logDebug("No sample of the traffic worker yet, taking a snapshot");
        return monitor.getSnapshot();
    }
}
