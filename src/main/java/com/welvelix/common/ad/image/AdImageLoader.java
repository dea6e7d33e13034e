package com.welvelix.common.ad.image;

import android.widget.ImageView;

import com.welvelix.common.ad.cache.CachedAdData;

/**
 * Image loading for ads, supplied by the app.
 */
public abstract class AdImageLoader {

    /**
     * @return true when the preload was started.
     */
    public abstract boolean preload(String url, CachedAdData adData, PreloadCallback callback);

    public abstract void load(ImageView imageView, String url);

    public interface PreloadCallback {
        void onSuccess(CachedAdData adData);

        void onFailure();
    }
}
