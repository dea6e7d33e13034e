package com.welvelix.common.ad.mopub.customevent;

import com.mopub.nativeads.BaseNativeAd;

/**
 * The native ad MixNativeCustomEvent hands to MoPub: clicks and impressions of the wrapped
 * presenter's ad are reported to MoPub through it.
 */
public class MixNativeAd extends BaseNativeAd {
    private final MixNativeCustomEvent customEvent;

    public MixNativeAd(MixNativeCustomEvent customEvent) {
        this.customEvent = customEvent;
    }

    public void trackClick() {
        notifyAdClicked();
    }

    public void trackImpression() {
        notifyAdImpressed();
    }

    @Override
    public void destroy() {
        customEvent.nativeAd = null;
    }
}
