package com.welvelix.common.remoteconfig;

import org.json.JSONObject;

/**
 * One JSON object of the remote config, read with defaults.
 */
public class ConfigObject {
    private final JSONObject data;

    public ConfigObject(JSONObject data) {
        this.data = data;
    }

    public long getLong(String key, long defaultValue) {
        return data.optLong(key, defaultValue);
    }
}
