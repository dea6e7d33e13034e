package com.welvelix.common.remoteconfig;

import java.util.Map;

/**
 * The remote config fetcher of this build: it gives the values FrcHelper activated.
 */
public class FrcRemoteConfigFetcher extends RemoteConfigFetcher {
    @Override
    public Map<String, String> getRemoteConfig() {
        return FrcHelper.getActivatedValues();
    }
}
