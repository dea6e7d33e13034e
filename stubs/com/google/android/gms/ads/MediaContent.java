// Stand-in for Google Mobile Ads (play-services-ads, com.google.android.gms.ads.MediaContent).
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
