package com.welvelix.common.device.rom;

import android.os.Build;

/**
 * Samsung phones name themselves in the manufacturer field.
 */
public final class SamsungDetector {
    private SamsungDetector() {
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
