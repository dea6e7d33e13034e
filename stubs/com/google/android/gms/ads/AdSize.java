// Stand-in for Google Mobile Ads (play-services-ads, com.google.android.gms.ads.AdSize), which no
// registry here serves. No ad network runs here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
