// Stand-in for Google Mobile Ads (play-services-ads 19, com.google.android.gms.ads.formats.UnifiedNativeAd).
// No ad network runs here, so no instance is ever loaded.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

public abstract class UnifiedNativeAd {
    public abstract MediaContent getMediaContent();
}
