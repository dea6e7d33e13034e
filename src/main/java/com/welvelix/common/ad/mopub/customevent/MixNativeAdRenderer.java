/*
 * A MoPub renderer that claims only MixNativeAd instances, returns no view of its own from
 * createAdView and writes nothing into the view passed to renderAdView.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;

public final class MixNativeAdRenderer implements MoPubAdRenderer {
    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof MixNativeAd;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public void renderAdView(View view, BaseNativeAd nativeAd) {

    }
}
