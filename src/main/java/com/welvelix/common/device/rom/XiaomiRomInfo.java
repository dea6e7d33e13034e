package com.welvelix.common.device.rom;

/**
 * Xiaomi's MIUI.
 */
public class XiaomiRomInfo extends RomDetector.RomInfo {
}
