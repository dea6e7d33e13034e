package com.welvelix.common.remoteconfig;

/**
 * Holds the one remote config manager of the process.
 */
public final class ConfigManagerProvider {
    private static final ConfigManager instance = new ConfigManager();

    private ConfigManagerProvider() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }
}
