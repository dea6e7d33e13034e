package com.welvelix.common.remoteconfig;

/**
 * Prefers a value set for the user's region ("key_REGION") over the plain key.
 */
public class RegionalConfig {
    private final RemoteValueProvider valueProvider;
    private final String region;

    public RegionalConfig(RemoteValueProvider valueProvider, String region) {
        this.valueProvider = valueProvider;
        this.region = region;
    }

    public String getValue(String key) {
        if (region != null && !region.isEmpty()) {
            String regional = valueProvider.getValue(key + "_" + region.toUpperCase());
            if (regional != null) {
                return regional;
            }
        }
        return valueProvider.getValue(key);
    }
}
