/*
 * Turns a placement and its ad sources into a presenter. createAdPresenter derives the type from
 * the presenter string's prefix and calls either the interstitial builder or the native builder.
 * The native builder first asks AdManager for a loader and renderer pair and passes both to the
 * presenter.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeAdPresenter;
import com.welvelix.common.ad.provider.AdSource;

import android.util.Pair;

/**
 * Makes the presenter that fits a placement's type.
 */
public class AdPresenterFactory {

    public InterstitialAdPresenter createInterstitialAdPresenter(Context context, AdPlacement adPlacement, AdSource[] adSources) {
        return new InterstitialAdPresenter(context, adPlacement, adSources);
    }

    public NativeAdPresenter createNativeAdPresenter(Context context, AdPlacement adPlacement, AdSource[] adSources) {
        // Going through AdManager on each call gives every native presenter its own loader and
        // renderer.
        Pair<com.welvelix.common.ad.display.NativeAdLoader, com.welvelix.common.ad.display.AdRenderer> pair =
                AdManager.getInstance().createNativeAdLoaderAndRenderer(context, adPlacement);
        return new NativeAdPresenter(context, adPlacement, adSources, pair.first, pair.second);
    }

    public AdPresenter createAdPresenter(Context context, String adPresenterStr, AdSource[] adSources) {
        // Any string without the "I_" prefix, a null one included, takes the native path.
        AdPlacement adPlacement = new AdPlacement(adPresenterStr, AdManager.getPresenterType(adPresenterStr));
        if (adPlacement.type == AdPresenterType.Interstitial) {
            return createInterstitialAdPresenter(context, adPlacement, adSources);
        }
        return createNativeAdPresenter(context, adPlacement, adSources);
    }
}
