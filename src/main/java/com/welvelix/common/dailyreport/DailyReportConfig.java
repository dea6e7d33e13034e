package com.welvelix.common.dailyreport;

import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.ConfigObject;
import com.welvelix.common.remoteconfig.RemoteConfig;

import org.json.JSONObject;

/**
 * The daily report settings of the remote config: the JSON object "DailyReport" (delay after a
 * fresh install, interval) and the minimum version code that reports.
 */
public final class DailyReportConfig {
    private DailyReportConfig() {
    }

    /**
     * @return the "DailyReport" object, or null when the remote config has none.
     */
    public static ConfigObject getConfig() {
        JSONObject json = RemoteConfig.getConfigManager().getJsonObject("DailyReport");
        return json == null ? null : new ConfigObject(json);
    }

    public static long getMinVersionCode() {
        ConfigManager configManager = RemoteConfig.getConfigManager();
        return configManager.getLong("DailyReportMinVersionCode", 0L);
    }
}
