package com.welvelix.common.ad.cache;

/**
 * An ad's data kept between a preload and its display.
 */
public class CachedAdData {
    public final String adPresenterStr;
    public final String imageUrl;

    public CachedAdData(String adPresenterStr, String imageUrl) {
        this.adPresenterStr = adPresenterStr;
        this.imageUrl = imageUrl;
    }
}
