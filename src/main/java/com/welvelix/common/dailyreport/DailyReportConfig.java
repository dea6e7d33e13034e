package com.welvelix.common.dailyreport;

import com.welvelix.common.config.ConfigKey;
import com.welvelix.common.config.ConfigManager;
import com.welvelix.common.config.ConfigObject;

/**
 * The daily report settings of the remote config: the object "DailyReport" (delay after a fresh
 * install, interval) and the minimum version code that reports.
 */
public final class DailyReportConfig {
    private DailyReportConfig() {
    }

    /**
     * @return the "DailyReport" object, or null when the remote config has none.
     */
    public static ConfigObject getConfig() {
        return ConfigManager.getInstance().getObject(new ConfigKey("DailyReport"));
    }

    public static long getMinVersionCode() {
        return ConfigManager.getInstance().getLong("DailyReportMinVersionCode", 0L);
    }
}
