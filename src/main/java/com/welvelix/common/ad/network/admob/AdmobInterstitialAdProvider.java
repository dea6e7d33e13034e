package com.welvelix.common.ad.network.admob;

import android.content.Context;

import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Admob interstitial ad unit. The Mobile Ads SDK is not in this build: loads report no fill.
 */
public class AdmobInterstitialAdProvider extends AdProvider {
    public AdmobInterstitialAdProvider(Context context, AdProviderConfig adProviderConfig, String adUnitId) {
        super(context, adProviderConfig, adUnitId);
    }
}
