package com.alsato.boost.networkanalysis.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One traffic sample: the apps with their counters, the device-wide counters taken with them,
 * the device-wide span of the last refresh and the speeds worked out from it.
 */
public class NetworkQuery {
    public List<AppTrafficInfo> apps = new ArrayList<>();
    public long totalTxBytes;
    public long totalRxBytes;
    public long txBytes;
    public long rxBytes;
    /**
     * Bytes per second received and sent over the last refresh.
     */
    public long totalDownload;
    public long totalUpload;
}
