// Stand-in for MoPub SDK 5.x (com.mopub.mobileads.CustomEventInterstitial), removed from the served
// 5.13.1. No MoPub SDK runs here, so nothing loads this event.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialImpression();

        void onInterstitialDismissed();
    }
}
