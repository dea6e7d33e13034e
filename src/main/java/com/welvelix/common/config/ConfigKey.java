package com.welvelix.common.config;

/**
 * Names a remote-config value: "prefix_name", looked up first with the region appended
 * ("prefix_name_REGION") so that a value can differ per region.
 */
public final class ConfigKey {
    public final String[] keys;
    public final String region;

    public ConfigKey(String key) {
        this.keys = new String[]{key};
        this.region = null;
    }

    public ConfigKey(String prefix, String[] names, String region) {
        this.keys = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            this.keys[i] = prefix + "_" + names[i];
        }
        this.region = region;
    }
}
