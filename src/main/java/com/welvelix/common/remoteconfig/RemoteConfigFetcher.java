package com.welvelix.common.remoteconfig;

import java.util.Map;

/**
 * Holds the values fetched from a remote config service, keyed by config name.
 */
public abstract class RemoteConfigFetcher {
    public abstract Map<String, String> getRemoteConfig();
}
