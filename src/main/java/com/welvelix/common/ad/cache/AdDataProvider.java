/*
 * Declares everything the ad layer asks of a data source: on/off switches at the global, placement
 * and vendor levels, intervals, limits and priorities, per-placement provider configs, request ids
 * and sizes, and stored show times, daily counts and show dates. Implementations can mix remote
 * configuration with local persistence, as AppAdDataProvider and BaseAdDataProvider do.
 */
package com.welvelix.common.ad.cache;

import org.json.JSONObject;

import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;

public interface AdDataProvider {
    boolean isGlobalEnabled();

    boolean isPlacementEnabled(AdPlacement adPlacement);

    boolean isVendorDisabled(String vendor);

    long getVendorInterval(String vendor);

    boolean isVendorEnabled(String vendor);

    boolean isVendorAdEnabled(String vendor);

    boolean isPlacementActive(AdPlacement adPlacement);

    boolean isPlacementOpen(AdPlacement adPlacement);

    long getVendorLastShowTime(String vendor);

    /**
     * In BaseAdDataProvider this is stored under the same key prefix as vendor show times, with
     * the placement name as the suffix.
     */
    long getPlacementLastShowTime(AdPlacement adPlacement);

    void setPlacementLastShowTime(AdPlacement adPlacement, long time);

    long getVendorDailyLimitation(String vendor);

    int getVendorDailyShowTimes(String vendor);

    /**
     * In the shown implementation, false means no preferences editor was obtained or the commit
     * failed.
     */
    boolean setVendorDailyShowTimes(String vendor, int times);

    /**
     * AdCacheManager writes this value as a yyyyMMdd string.
     */
    String getVendorShowDate(String vendor);

    boolean setVendorShowDate(String vendor, String date);

    JSONObject getVendorConfig(String vendor);

    boolean isTestAdEnabled();

    long getAdProviderPriority(AdProviderConfig adProviderConfig);

    void setAdProviderLastShowTime(AdPlacement adPlacement, AdProviderConfig adProviderConfig, long time);

    AdProviderConfig[] getAdProviderConfigs(AdPlacement adPlacement);

    String getActualAdIdForRequest(AdPlacement adPlacement, AdProviderConfig adProviderConfig);

    AdSize getAdSize(AdPlacement adPlacement, AdProviderConfig adProviderConfig);

    long getPlacementLimitation(AdPlacement adPlacement);

    long getPlacementInterval(AdPlacement adPlacement);

    boolean isRemoteReady();

    boolean isAdsActive();

    long getGlobalInterval();

    /**
     * In AppAdDataProvider this copies the remote disabled-vendor list into local preferences.
     */
    void updateDisabledVendors();

    String getConfig();
}
