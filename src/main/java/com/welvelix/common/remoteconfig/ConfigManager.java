package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import com.welvelix.common.ThLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the remote config. FrcRemoteConfigCallback wires the fetcher, the value provider, the
 * cache and the regional lookup when remote config is ready; before that, and for every key the
 * fetched config lacks, reads return the default the caller passes.
 */
public class ConfigManager {
    public static final ThLogger logger = ThLogger.forClass(ConfigManager.class);

    public RemoteConfigFetcher fetcher;
    public RemoteValueProvider valueProvider;
    public final Map<String, String> configStore = new HashMap<>();
    public RemoteConfigCache configCache;
    public RegionalConfig regionalConfig;
    public final Map<String, String> valueCache = new HashMap<>();
    public final Map<String, JSONObject> jsonCache = new HashMap<>();

    ConfigManager() {
    }

    public boolean isReady() {
        return valueProvider != null && regionalConfig != null;
    }

    /**
     * @return the configured value, or null when there is none.
     */
    public synchronized String getValue(String key) {
        if (!isReady()) {
            return null;
        }
        if (valueCache.containsKey(key)) {
            return valueCache.get(key);
        }
        String value = regionalConfig.getValue(key);
        valueCache.put(key, value);
        if (configCache != null && value != null) {
            configCache.put(key, value);
        }
        return value;
    }

    public String getString(String key, String defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    public long getLong(String key, long defaultValue) {
        String value = getValue(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            logger.logWarn("Not a number, key: " + key + ", value: " + value);
            return defaultValue;
        }
    }

    /**
     * @return the value parsed as a JSON object, or null when there is none or it is not JSON.
     */
    public synchronized JSONObject getJsonObject(String key) {
        if (jsonCache.containsKey(key)) {
            return jsonCache.get(key);
        }
        String value = getValue(key);
        JSONObject json = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                json = new JSONObject(value);
            } catch (JSONException e) {
                logger.logWarn("Not a JSON object, key: " + key);
            }
        }
        jsonCache.put(key, json);
        return json;
    }
}
