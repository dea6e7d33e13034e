// Stand-in for MoPub SDK 5.x (com.mopub.nativeads.CustomEventNative). No MoPub SDK runs here, so
// nothing loads this event.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener listener,
                                         Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected void onInvalidate() {
    }

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
