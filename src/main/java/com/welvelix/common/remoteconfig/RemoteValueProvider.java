package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;

import java.util.Map;

/**
 * Looks values up in the fetched config, for the user with the given random number (0..99, the
 * user's fixed test group).
 */
public class RemoteValueProvider {
    private static final ThLogger logger = ThLogger.forClass(RemoteValueProvider.class);

    public final int userRandomNumber;
    private final Map<String, String> remoteConfig;

    public RemoteValueProvider(int userRandomNumber, Map<String, String> remoteConfig) {
        this.userRandomNumber = userRandomNumber;
        this.remoteConfig = remoteConfig;
    }

    /**
     * @return the fetched value, or null when the config has none.
     */
    public String getValue(String key) {
        return remoteConfig == null ? null : remoteConfig.get(key);
    }

    public void refreshFromServer() {
        logger.logInfo("No remote config server in this build; the defaults stay in use");
    }
}
