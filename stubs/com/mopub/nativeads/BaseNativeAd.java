// Stand-in for MoPub SDK 5.x (com.mopub.nativeads.BaseNativeAd). No MoPub SDK runs here.
package com.mopub.nativeads;

public abstract class BaseNativeAd {

    public abstract void destroy();

    protected final void notifyAdClicked() {
    }

    protected final void notifyAdImpressed() {
    }
}
