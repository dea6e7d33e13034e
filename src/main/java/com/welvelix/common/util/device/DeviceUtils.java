package com.welvelix.common.util.device;

import android.os.Build;

public final class DeviceUtils {

    /** Whether the device is a Samsung one. */
    public static boolean isSDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
