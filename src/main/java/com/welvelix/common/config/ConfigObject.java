package com.welvelix.common.config;

import com.welvelix.common.g.JsonArrayHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/** A JSON object of remote-config values, read with a default for each absent key. */
public final class ConfigObject {
    public final JSONObject data;
    public final ValueReader reader = new ValueReader();

    public ConfigObject(JSONObject data) {
        this.data = data;
    }

    public String getString(String key, String defaultValue) {
        return data.has(key) ? data.optString(key, defaultValue) : defaultValue;
    }

    public long getLong(String key) {
        return data.optLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return data.optLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return data.optBoolean(key, defaultValue);
    }

    /** The value of the first of the keys that is present; false when none is. */
    public boolean getBoolean(String[] keys) {
        for (String key : keys) {
            if (data.has(key)) {
                return data.optBoolean(key, false);
            }
        }
        return false;
    }

    /** The array under the key, or null when the key is absent or holds no array. */
    public JsonArrayHolder getJsonArray(String key) {
        JSONArray array = data.optJSONArray(key);
        return array == null ? null : new JsonArrayHolder(array);
    }

    /** Reads a raw value, whatever its JSON type. */
    public static final class ValueReader {
        public Object readValue(JSONObject data, String key) {
            return data.opt(key);
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
