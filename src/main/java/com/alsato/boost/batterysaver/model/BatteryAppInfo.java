/*
 * A candidate app for hibernation, identified by package name and uid, with a label that is filled
 * in after lookup.
 */
package com.alsato.boost.batterysaver.model;

import androidx.annotation.NonNull;

/**
 * A running app that keeps the battery busy and can be hibernated.
 */
public class BatteryAppInfo implements Comparable<BatteryAppInfo> {
    public final String packageName;
    public final int uid;
    public String label;

    public BatteryAppInfo(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }

    @Override
    public int compareTo(@NonNull BatteryAppInfo other) {
        // Falls back to the package name while no label is set; the comparison ignores case.
        String thisName = label != null ? label : packageName;
        String otherName = other.label != null ? other.label : other.packageName;
        return thisName.compareToIgnoreCase(otherName);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use only the package name, so a HashSet keeps one entry per package
        // whatever the uid or label.
        return other instanceof BatteryAppInfo && packageName.equals(((BatteryAppInfo) other).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
