/*
 * Abstract provider that answers configuration queries from static AdConfig methods and inherits
 * its persisted show-time, count and date storage from BaseAdDataProvider. Construction fails
 * unless AdConfig reports it is initialized. isVendorEnabled is the one query answered from local
 * preferences rather than AdConfig, and updateDisabledVendors copies AdConfig's disabled list into
 * those preferences. Each override here is final. Subclasses supply the four interface methods not
 * implemented here or in the base class: isGlobalEnabled, isTestAdEnabled, getGlobalInterval and
 * getConfig.
 */
package com.welvelix.common.ad.cache;

import android.content.Context;

import org.json.JSONObject;

import com.welvelix.common.ad.AdConfig;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;

/**
 * 使用{@link AdConfig}提供的远程配置数据。
 */

public abstract class AppAdDataProvider extends BaseAdDataProvider {

    public AppAdDataProvider(Context context) {
        super(context);
        // The check runs after super has stored the context. AdConfig must be initialized first,
        // or every query below would read configuration that is not ready.
        if (!AdConfig.isInitialized()) {
            throw new IllegalStateException("AppRemoteConfigController.getInstance().init() must be called first.");
        }
    }

    @Override
    public final boolean isPlacementEnabled(AdPlacement adPlacement) {
        return AdConfig.isPlacementEnabled(adPlacement);
    }

    @Override
    public final boolean isVendorDisabled(String adChannelVendor) {
        return AdConfig.isVendorDisabled(adChannelVendor);
    }

    @Override
    public final AdProviderConfig[] getAdProviderConfigs(AdPlacement adPlacement) {
        return AdConfig.getAdProviderConfigs(adPlacement);
    }

    @Override
    public final String getActualAdIdForRequest(AdPlacement adPlacement, AdProviderConfig adProviderConfig) {
        return AdConfig.getActualAdIdForRequest(adPlacement, adProviderConfig);
    }

    @Override
    public final JSONObject getVendorConfig(String vendor) {
        return AdConfig.getVendorConfig(vendor);
    }

    @Override
    public final AdSize getAdSize(AdPlacement adPlacement, AdProviderConfig adProviderConfig) {
        return AdConfig.getAdSize(adPlacement, adProviderConfig);
    }

    @Override
    public final boolean isVendorAdEnabled(String vendor) {
        return AdConfig.isVendorAdEnabled(vendor);
    }

    @Override
    public final boolean isPlacementActive(AdPlacement adPlacement) {
        return AdConfig.isPlacementActive(adPlacement);
    }

    @Override
    public final long getPlacementLimitation(AdPlacement adPlacement) {
        return AdConfig.getPlacementLimitation(adPlacement);
    }

    @Override
    public final long getPlacementInterval(AdPlacement adPlacement) {
        return AdConfig.getPlacementInterval(adPlacement);
    }

    @Override
    public final boolean isRemoteReady() {
        return AdConfig.isRemoteReady();
    }

    @Override
    public final long getAdProviderPriority(AdProviderConfig adProviderConfig) {
        return AdConfig.getAdProviderPriority(adProviderConfig);
    }

    @Override
    public final long getVendorDailyLimitation(String vendor) {
        return AdConfig.getVendorDailyLimitation(vendor);
    }

    @Override
    public final boolean isVendorEnabled(String vendor) {
        // Uses the disabled-vendor set cached in AdPreferences, which is built once per process.
        return AdPreferences.isVendorEnabled(context, vendor);
    }

    @Override
    public final boolean isPlacementOpen(AdPlacement adPlacement) {
        return AdConfig.isPlacementOpen(adPlacement);
    }

    @Override
    public final void updateDisabledVendors() {
        // Stores AdConfig's list; a null or empty list is saved as the empty-list sentinel,
        // meaning all vendors are enabled.
        AdPreferences.setDisabledVendors(context, AdConfig.getDisabledVendors());
    }

    @Override
    public final boolean isAdsActive() {
        return AdConfig.isAdsActive();
    }

    @Override
    public final long getVendorInterval(String vendor) {
        return AdConfig.getVendorInterval(vendor);
    }

}
