/*
 * Static access to the process-wide remote config manager held by ConfigManagerProvider.
 */
package com.welvelix.common.remoteconfig;

public final class RemoteConfig {
    private RemoteConfig() {
    }

    public static ConfigManager getConfigManager() {
        return ConfigManagerProvider.getInstance();
    }
}
