package com.welvelix.common.device.rom;

import android.os.Build;

/**
 * Tells the phone maker's system flavour from the build properties.
 */
public final class RomDetector {
    private RomDetector() {
    }

    public static RomInfo detect() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer)) {
            return new HuaweiRomInfo();
        }
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return new XiaomiRomInfo();
        }
        return new RomInfo();
    }

    /**
     * A system without maker-specific handling; subclasses name the ones that have it.
     */
    public static class RomInfo {
    }
}
