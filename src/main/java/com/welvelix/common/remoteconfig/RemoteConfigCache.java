package com.welvelix.common.remoteconfig;

import java.util.Map;

/**
 * Values kept between starts, in the config manager's store.
 */
public class RemoteConfigCache {
    public final Map<String, String> store;

    public RemoteConfigCache(Map<String, String> store) {
        this.store = store;
    }
}
