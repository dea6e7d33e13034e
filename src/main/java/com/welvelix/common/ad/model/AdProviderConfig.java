package com.welvelix.common.ad.model;

import com.welvelix.common.config.ConfigObject;

/**
 * One ad provider of a placement: its vendor, its id and its own settings.
 */
public class AdProviderConfig {
    public final String vendor;
    public final String id;
    public final ConfigObject config;

    public AdProviderConfig(String vendor, String id, ConfigObject config) {
        this.vendor = vendor;
        this.id = id;
        this.config = config;
    }
}
