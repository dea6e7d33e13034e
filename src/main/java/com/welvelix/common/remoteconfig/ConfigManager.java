package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The wiring of the remote config: FrcRemoteConfigCallback sets the fetcher, the value provider,
 * the cache and the regional lookup when the config is ready. The values themselves are read
 * through {@link com.welvelix.common.config.ConfigManager}.
 */
public class ConfigManager {
    public static final ThLogger logger = ThLogger.create(ConfigManager.class.getSimpleName());

    public RemoteConfigFetcher fetcher;
    public RemoteValueProvider valueProvider;
    public final Map<String, String> configStore = new HashMap<>();
    public RemoteConfigCache configCache;
    public RegionalConfig regionalConfig;
    /**
     * Parsed values, dropped on every refresh.
     */
    public final Map<String, String> valueCache = new HashMap<>();
    public final Map<String, JSONObject> jsonCache = new HashMap<>();

    ConfigManager() {
    }

    public boolean isReady() {
        return valueProvider != null && regionalConfig != null;
    }
}
