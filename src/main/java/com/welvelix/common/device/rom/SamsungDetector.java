/*
 * Tells, ignoring case, whether the build's manufacturer is Samsung; a null manufacturer gives
 * false.
 */
package com.welvelix.common.device.rom;

import android.os.Build;

public final class SamsungDetector {
    private SamsungDetector() {
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
