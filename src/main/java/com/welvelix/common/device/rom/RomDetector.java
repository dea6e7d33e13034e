package com.welvelix.common.device.rom;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the phone runs, from the vendor's own build properties (EMUI and MIUI
 * set a version property) or, failing that, the manufacturer name.
 */
public final class RomDetector {
    private RomDetector() {
    }

    public static RomInfo detect() {
        String emuiVersion = getSystemProperty("ro.build.version.emui");
        if (!emuiVersion.isEmpty() || "huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new HuaweiRomInfo(emuiVersion);
        }
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        if (!miuiVersion.isEmpty() || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new XiaomiRomInfo(miuiVersion);
        }
        return new RomInfo(Build.DISPLAY);
    }

    /**
     * Reads an Android system property; an unreadable or unset one gives "".
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A ROM and its version; the vendor ROMs the app tells apart are subclasses.
     */
    public static class RomInfo {
        public final String version;

        public RomInfo(String version) {
            this.version = version;
        }
    }
}
