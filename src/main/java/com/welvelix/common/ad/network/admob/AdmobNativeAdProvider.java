package com.welvelix.common.ad.network.admob;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.NativeAdSource;

/**
 * Admob native ad unit. The Mobile Ads SDK is not in this build, so no ad is ever loaded and
 * nativeAd stays null.
 */
public class AdmobNativeAdProvider extends AdProvider implements NativeAdSource {
    public UnifiedNativeAd nativeAd;

    public AdmobNativeAdProvider(Context context, AdProviderConfig adProviderConfig, String adUnitId) {
        super(context, adProviderConfig, adUnitId);
    }
}
