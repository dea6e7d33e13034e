package com.welvelix.common.device.rom;

/**
 * Huawei's EMUI; version is the EMUI version property.
 */
public final class HuaweiRomInfo extends RomDetector.RomInfo {
    public HuaweiRomInfo(String version) {
        super(version);
    }
}
