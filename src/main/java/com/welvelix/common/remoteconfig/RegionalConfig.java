package com.welvelix.common.remoteconfig;

/**
 * The values that apply in the user's region: a value set for the region ("key_REGION") comes
 * before the plain key when {@link com.welvelix.common.config.ConfigManager} reads a ConfigKey.
 */
public class RegionalConfig {
    public final RemoteValueProvider valueProvider;
    public final String region;

    public RegionalConfig(RemoteValueProvider valueProvider, String region) {
        this.valueProvider = valueProvider;
        this.region = region;
    }
}
