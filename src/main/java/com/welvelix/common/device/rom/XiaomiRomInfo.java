package com.welvelix.common.device.rom;

/**
 * Xiaomi's MIUI; version is the MIUI version name, such as "V12".
 */
public final class XiaomiRomInfo extends RomDetector.RomInfo {
    public XiaomiRomInfo(String version) {
        super(version);
    }
}
