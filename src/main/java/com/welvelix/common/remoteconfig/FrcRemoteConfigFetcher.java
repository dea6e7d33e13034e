package com.welvelix.common.remoteconfig;

import java.util.Collections;
import java.util.Map;

/**
 * The remote config fetcher of this build. Nothing is fetched, so it holds no values and every
 * read falls back to the caller's default.
 */
public class FrcRemoteConfigFetcher extends RemoteConfigFetcher {
    @Override
    public Map<String, String> getRemoteConfig() {
        return Collections.emptyMap();
    }
}
