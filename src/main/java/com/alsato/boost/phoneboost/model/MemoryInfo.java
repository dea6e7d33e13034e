/*
 * Holds total and available memory in bytes and derives used bytes, a rounded used percentage and
 * a megabyte summary from them.
 */
package com.alsato.boost.phoneboost.model;

/**
 * Model of current memory info.
 */
public final class MemoryInfo {

    public long total;
    public long available;

    public MemoryInfo(long total, long available) {
        this.total = total;
        this.available = available;
    }

    public final long getUsedBytes() {
        return total - available;
    }

    public final int getUsedPercent() {
        // Rounds to the nearest whole percent: total 4000 and available 1000 give 3000 / 4000 *
        // 100 = 75.
        return (int) Math.round(((double) (total - available)) / total * 100);
    }

    @Override
    public final String toString() {
        return "total: " + total / 1024 / 1024 + ", "
            + "avail: " + available / 1024 / 1024;
    }
}
