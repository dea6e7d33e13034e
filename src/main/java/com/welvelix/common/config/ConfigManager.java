package com.welvelix.common.config;

import org.json.JSONObject;

/**
 * The program's remote-config values. No server is asked: the values are the program's own
 * defaults, set once at start by the remote-config layer; until then every read returns the
 * caller's default.
 */
public final class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private volatile JSONObject values = new JSONObject();
    private volatile boolean ready = false;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setValues(JSONObject values) {
        this.values = values;
        this.ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean getBoolean(ConfigKey configKey, boolean defaultValue) {
        String key = find(configKey);
        return key == null ? defaultValue : values.optBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return values.optLong(key, defaultValue);
    }

    /** The JSON object stored under the key, or null. */
    public ConfigObject getObject(ConfigKey configKey) {
        String key = find(configKey);
        JSONObject object = key == null ? null : values.optJSONObject(key);
        return object == null ? null : new ConfigObject(object);
    }

    public ConfigObject fromJson(JSONObject json) {
        return new ConfigObject(json);
    }

    private String find(ConfigKey configKey) {
        for (String key : configKey.keys) {
            if (configKey.region != null && values.has(key + "_" + configKey.region)) {
                return key + "_" + configKey.region;
            }
            if (values.has(key)) {
                return key;
            }
        }
        return null;
    }
}
