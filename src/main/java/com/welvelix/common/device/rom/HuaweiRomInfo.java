package com.welvelix.common.device.rom;

/**
 * Huawei's EMUI.
 */
public class HuaweiRomInfo extends RomDetector.RomInfo {
}
