package com.welvelix.common.ad;

import com.welvelix.common.ad.cache.AdCacheManager;
import com.welvelix.common.ad.model.AdPlacement;

/**
 * Whether a placement may show an ad now: ads and the placement must be on, and the placement's
 * show interval must have passed since its last show (unless the debug setting shows ads always).
 */
public final class AdShowPolicy {
    private AdShowPolicy() {
    }

    public static boolean shouldShow(AdPlacement adPlacement) {
        AdManager adManager = AdManager.getInstance();
        if (adManager.appConfig != null && adManager.application != null
                && adManager.appConfig.isAlwaysShowAds(adManager.application)) {
            return true;
        }
        AdCacheManager cacheManager = AdCacheManager.getInstance();
        if (!cacheManager.isGlobalEnabled() || !cacheManager.isPlacementEnabled(adPlacement)) {
            return false;
        }
        long interval = AdConfig.getPlacementInterval(adPlacement);
        long lastShowTime = cacheManager.provider.getPlacementLastShowTime(adPlacement);
        return System.currentTimeMillis() - lastShowTime >= interval;
    }
}
