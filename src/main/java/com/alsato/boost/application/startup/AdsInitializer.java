/*
 * Sets up the ad system once remote config is ready, and refreshes it later when GTM is refreshed.
 * Setup runs in a fixed order. It first initializes the Think provider factory with a config that
 * reads app settings on demand, then registers that factory in AdManager's map. Next it installs a
 * Glide-based image loader and a logging preload listener, and finally calls AdManager.init. The
 * factory must be in the map before init, which the guard inside enforces. On refresh, the ad
 * caches are cleared and each registered factory is asked to refresh, but only after AdManager has
 * been inited.
 */
package com.alsato.boost.application.startup;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alsato.boost.ads.AppAdConfig;
import com.alsato.boost.ads.AppAdHelper;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.utils.AppHelper;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdPreloadListener;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.cache.AdCacheManager;
import com.welvelix.common.ad.cache.CachedAdData;
import com.welvelix.common.ad.image.AdImageLoader;
import com.welvelix.common.ad.think.ThinkAdConfig;
import com.welvelix.common.ad.think.ThinkAdProviderFactory;

import java.util.Map;

public class AdsInitializer extends Initializer {
    static final ThLogger logger = ThLogger.forClass(AdsInitializer.class);

    @Override
    public final void onRemoteConfigReady(final Application application) {
        logger.logDebug("==> onRemoteConfigReady");
        // Setup is skipped once AdManager is inited, so repeat calls neither register providers
        // twice nor init twice.
        if (!AdManager.getInstance().isInited) {

            AdManager adManager = AdManager.getInstance();

            // Add AdProviderFactories
            AdProviderFactory thinkAdProviderFactory = new ThinkAdProviderFactory();
            // Each config method runs when the Think factory calls it, not once here. A change to
            // the staging-server setting therefore takes effect on the next call without another
            // setup.
            ThinkAdProviderFactory.init(application, new ThinkAdConfig() {
                @Override
                public boolean useStagingServer() {
                    return AppSettings.isUseStagingServer(application);
                }

                @Override
                public int getAppVersionCode() {
                    return AppHelper.getVersionCode();
                }

                @Override
                public String getAppVersionName() {
                    return AppHelper.getVersionName();
                }

                @Override
                public String getAppName() {
                    return application.getString(R.string.n6);
                }

                @Override
                public String getRegion() {
                    return AppHelper.getRegion(application);
                }

                @Override
                public boolean isInChina() {
                    return AppHelper.isInChina(application);
                }
            });
            // Registering a factory is only allowed before init; adding one afterwards throws
            // instead of quietly being left out of an already-inited manager.
            if (adManager.isInited) {
                throw new IllegalStateException("addAdProviderFactory must be called before init");
            }
            // The provider name is the map key. If the name is already present, the existing
            // factory is kept and an error is logged.
            if (adManager.adProviderFactoryMap.containsKey(thinkAdProviderFactory.getProviderName())) {
                AdManager.logger.logError("Already exist the adProviderFactory, cancel addAdProviderFactory");
            } else {
                adManager.adProviderFactoryMap.put(thinkAdProviderFactory.getProviderName(), thinkAdProviderFactory);
            }

            // Add AdImageLoaders
            AdManager.setAdImageLoader(new AdImageLoader() {
                @Override
                public boolean preload(final String url, final CachedAdData adData, final AdImageLoader.PreloadCallback listener) {
                    logger.logDebug("Try to preload, url: " + url);
                    RequestBuilder<Drawable> request
                            = Glide.with(application)
                            .load(url)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    logger.logErrorWithTrace("Fail to preload, url: " + url, e);
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                    // Returning false lets Glide carry on with its normal failure
                                    // handling after this listener has logged the failure and
                                    // reported it.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    logger.logDebug("Success to preload, url: " + url);
                                    if (listener != null) {
                                        listener.onSuccess(adData);
                                    }
                                    // Returning false lets Glide deliver the resource to its
                                    // target as usual.
                                    return false;
                                }
                            });
                    request.preload();
                    return true;
                }

                @Override
                public void load(ImageView imageView, final String url) {
                    Glide.with(application)
                            .load(url)
                            .priority(Priority.IMMEDIATE)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    logger.logErrorWithTrace("Fail to load, url: " + url, e);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    logger.logDebug("Success to load, url: " + url);
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            });
            // Log ad preload events
            AdManager.setPreloadListener(new PreloadLogger());

            // Called last, so the provider factory, image loader and preload listener are all in
            // place when AdManager initializes.
            adManager.init(application, new AppAdConfig(),
                    new AppAdHelper(application));
        }
    }

    @Override
    public final void onGtmRefreshed(Application application) {
        logger.logDebug("==> onGtmRefreshed");
        AdManager adManager = AdManager.getInstance();
        // Before init, nothing is cleared or refreshed and only a warning is logged.
        if (!adManager.isInited) {
            AdManager.logger.logWarn("Is not inited, refresh");
        } else {
            // clear cache
            AdCacheManager adCacheManager = AdCacheManager.getInstance();
            // The ad caches are emptied before the factories refresh, so no cached ad from before
            // the refresh stays in use.
            adCacheManager.clearCache();

            adCacheManager.cache.clear();

            Map<String, AdProviderFactory> adProviderFactoryMap = adManager.adProviderFactoryMap;
            for (String adProviderName : adProviderFactoryMap.keySet()) {
                AdProviderFactory adProviderFactory = adProviderFactoryMap.get(adProviderName);
                // Each factory found in the map is refreshed with the application; a null value is
                // skipped.
                if (adProviderFactory != null) {
                    adProviderFactory.refresh(application);
                }
            }
        }
        AdManager.getInstance();
    }

    /**
     * Writes a debug log line for each preload start, success and failure, using the string
     * AdManager passes in. It has no state, and only the outer class creates it.
     */
    final class PreloadLogger implements AdPreloadListener {
        private PreloadLogger() {
        }

        @Override
        public final void onPreloadStart(String s) {
            logger.logDebug("Preloading " + s);
        }

        @Override
        public final void onPreloadSuccess(String s) {
            logger.logDebug("Preloaded " + s);
        }

        @Override
        public final void onPreloadFailed(String s) {
            logger.logDebug("Failed to preload " + s);
        }
    }
}
