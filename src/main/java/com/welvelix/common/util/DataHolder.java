package com.welvelix.common.util;

import java.util.HashMap;
import java.util.Map;

/** Hands objects that are too large for an Intent from one screen to the next, by key. */
public final class DataHolder {
    private static final DataHolder instance = new DataHolder();
    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }
}
