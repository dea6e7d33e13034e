package com.alsato.boost.networkanalysis.model;

import androidx.annotation.NonNull;

/**
 * Traffic of one app: its byte counters (the baseline of the next sample) and the per-second
 * deltas of the last sample. Sorted heaviest first by its counted bytes.
 */
public class AppTrafficInfo implements Comparable<AppTrafficInfo> {
    public final String packageName;
    public String label;
    public int uid = -1;
    public long txBytes;
    public long rxBytes;
    public long txDelta;
    public long rxDelta;
    public boolean networkUsed;

    public AppTrafficInfo(String packageName) {
        this.packageName = packageName;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int compareTo(@NonNull AppTrafficInfo other) {
        int byBytes = Long.compare(other.txBytes + other.rxBytes, txBytes + rxBytes);
        if (byBytes != 0) {
            return byBytes;
        }
        String thisName = label != null ? label : packageName;
        String otherName = other.label != null ? other.label : other.packageName;
        return thisName.compareTo(otherName);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppTrafficInfo && packageName.equals(((AppTrafficInfo) other).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
