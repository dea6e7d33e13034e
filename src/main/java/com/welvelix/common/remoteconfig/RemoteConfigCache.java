package com.welvelix.common.remoteconfig;

import java.util.Map;

/**
 * Keeps values that were read, in the config manager's store, until the next refresh clears it.
 */
public class RemoteConfigCache {
    private final Map<String, String> store;

    public RemoteConfigCache(Map<String, String> store) {
        this.store = store;
    }

    public String get(String key) {
        return store.get(key);
    }

    public void put(String key, String value) {
        store.put(key, value);
    }

    public void clear() {
        store.clear();
    }
}
