package com.welvelix.common.ad.network.admob;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Admob banner ad unit of the given size. The Mobile Ads SDK is not in this build: loads report
 * no fill.
 */
public class AdmobBannerAdProvider extends AdProvider {
    private final AdSize adSize;

    public AdmobBannerAdProvider(Context context, AdProviderConfig adProviderConfig, String adUnitId, AdSize adSize) {
        super(context, adProviderConfig, adUnitId);
        this.adSize = adSize;
    }
}
