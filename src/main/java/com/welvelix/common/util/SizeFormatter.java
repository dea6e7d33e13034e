/*
 * Formats a byte count with one decimal in the largest 1024-based unit that fits.
 */
package com.welvelix.common.util;

import java.util.Locale;

/** Byte counts as text: "512 B", "1.5 KB", "3.0 GB". */
public final class SizeFormatter {

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // The unit index is log base 1024 truncated, so 1536 gives 1 and "1.5 KB"; the letter
        // string is indexed from 0, hence the minus one.
        int unitIndex = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unitIndex), "KMGTPE".charAt(unitIndex - 1));
    }
}
