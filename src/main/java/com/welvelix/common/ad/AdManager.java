/*
 * Runs the ad slots. It holds the registered vendor factories, checks whether a slot may load,
 * builds the slot's providers from AdConfig and wraps them in presenters. init has to run first,
 * because until it does every enable check returns false and every presenter factory method
 * returns null. Presenters loaded through loadAd stay in loadedPresenters until an error or a
 * close removes them. preloadAd instead hands loaded providers to AdProviderPreloader, and
 * showInterstitialAd reads a separate store, InterstitialAdLoader.
 */
package com.welvelix.common.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.cache.AdCacheManager;
import com.welvelix.common.ad.cache.AdDataProvider;
import com.welvelix.common.ad.display.AdRenderer;
import com.welvelix.common.ad.display.NativeAdLoader;
import com.welvelix.common.ad.image.AdImageLoader;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeAdPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.AdSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's ad slots. Each slot is named by a presenter string; "I_..." names an interstitial,
 * any other a native or banner ad. Providers come from the factories registered before init;
 * the remote config decides which slots are on. When no provider fills, the presenter's listeners
 * get onAdError, the slot stays empty and the screen goes on.
 */
public final class AdManager {
    public static final ThLogger logger = ThLogger.create(AdManager.class.getSimpleName());
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile AdManager instance;

    private static AdImageLoader adImageLoader;
    /**
     * Read on each preloadAd; when it is null, no one is told about preloads.
     */
    private static AdPreloadListener preloadListener;

    /**
     * init sets both flags together. hasInit gates the enable checks, and isInited turns away a
     * second init.
     */
    public boolean isInited;
    public boolean hasInit;
    /**
     * Keeps registration order, and AdConfig's fallback provider list follows that order.
     */
    public final Map<String, AdProviderFactory> adProviderFactoryMap = new LinkedHashMap<>();
    public AdPresenterFactory adPresenterFactory;

    Application application;
    AppConfig appConfig;
    /**
     * Holds the presenters loaded by loadAd, one per presenter string; every access locks on the
     * map itself.
     */
    private final Map<String, AdPresenter> loadedPresenters = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public static void setAdImageLoader(AdImageLoader loader) {
        adImageLoader = loader;
    }

    public static void setPreloadListener(AdPreloadListener listener) {
        preloadListener = listener;
    }

    /**
     * A missing ConnectivityManager, no active network, and a network that is not connected all
     * count as no network.
     */
    public static boolean isNetworkNotAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    static AdPresenterType getPresenterType(String adPresenterStr) {
        // For example "I_Exit" is an interstitial, while "NB_AutoBoost" and a null string are
        // native or banner.
        return adPresenterStr != null && adPresenterStr.startsWith("I_") ? AdPresenterType.Interstitial : AdPresenterType.NativeAndBanner;
    }

    /**
     * @param appConfig    the app's ad settings
     * @param dataProvider the ad settings and show records the cache reads
     */
    public synchronized void init(Application application, AppConfig appConfig, AdDataProvider dataProvider) {
        // A repeat call keeps the first application, config and data provider, and only logs.
        if (isInited) {
            logger.logWarn("Already inited");
            return;
        }
        this.application = application;
        this.appConfig = appConfig;
        // AdShowPolicy reads last show times through this provider.
        AdCacheManager.getInstance().provider = dataProvider;
        adPresenterFactory = new AdPresenterFactory();
        isInited = true;
        hasInit = true;
        logger.logDebug("Inited with providers " + adProviderFactoryMap.keySet());
    }

    public boolean isAdPresenterValid(String adPresenterStr) {
        return !TextUtils.isEmpty(adPresenterStr);
    }

    public boolean isAdPresenterEnabled(String adPresenterStr) {
        // No slot is enabled before init. The hasInit check also keeps shouldLoadAd from passing a
        // null application to isNetworkNotAvailable.
        if (!hasInit || !isAdPresenterValid(adPresenterStr)) {
            return false;
        }
        // The prefix only sets the placement type; AdConfig looks the placement up by its name.
        return AdConfig.isAdsActive() && AdConfig.isPlacementEnabled(new AdPlacement(adPresenterStr, getPresenterType(adPresenterStr)));
    }

    public boolean isAdEnabled(String adPresenterStr) {
        return isAdPresenterEnabled(adPresenterStr);
    }

    public boolean shouldLoadAd(String adPresenterStr) {
        return isAdPresenterEnabled(adPresenterStr) && !isNetworkNotAvailable(application);
    }

    public AdSource[] createAdSources(Context context, AdPlacement adPlacement) {
        List<AdProvider> providers = new ArrayList<>();
        AdProviderConfig[] configs = AdConfig.getAdProviderConfigs(adPlacement);
        if (configs != null) {
            for (AdProviderConfig config : configs) {
                // Providers are made in the order AdConfig lists the configs. A config is skipped
                // when its vendor has no registered factory, when the vendor is in
                // DisabledVendors, or when the factory returns null.
                AdProviderFactory factory = adProviderFactoryMap.get(config.vendor);
                if (factory == null) {
                    logger.logDebug("No provider factory for vendor " + config.vendor);
                    continue;
                }
                if (AdConfig.isVendorDisabled(config.vendor)) {
                    continue;
                }
                // The factory gets the "AdUnitId" override when one is set, otherwise the config's
                // id.
                String adUnitId = AdConfig.getActualAdIdForRequest(adPlacement, config);
                AdProvider provider = factory.createAdProvider(context, config, adUnitId);
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
        // The array is built as an AdProvider[], so createAdProviders can cast the AdSource[]
        // back. An empty array means no vendor can serve the slot.
        return providers.toArray(new AdProvider[0]);
    }

    public AdProvider[] createAdProviders(Context context, String adPresenterStr) {
        // The cast holds because createAdSources builds an AdProvider[] on every path.
        return (AdProvider[]) createAdSources(context, new AdPlacement(adPresenterStr, getPresenterType(adPresenterStr)));
    }

    public Pair<NativeAdLoader, AdRenderer> createNativeAdLoaderAndRenderer(Context context, AdPlacement adPlacement) {
        // Each call makes a new loader and a new renderer.
        return new Pair<>(new NativeAdLoader(), new AdRenderer());
    }

    /**
     * @return the presenter of this slot, or null before init or when the slot is off.
     */
    public AdPresenter createAdPresenter(Context context, String adPresenterStr) {
        if (!isAdPresenterEnabled(adPresenterStr)) {
            logger.logDebug("Not enabled, no presenter for " + adPresenterStr);
            return null;
        }
        AdPlacement adPlacement = new AdPlacement(adPresenterStr, getPresenterType(adPresenterStr));
        // The factory picks the interstitial or the native presenter from the string's prefix.
        return adPresenterFactory.createAdPresenter(context, adPresenterStr, createAdSources(context, adPlacement));
    }

    public NativeAdPresenter createNativeAdPresenter(Context context, String adPresenterStr) {
        if (!isAdPresenterEnabled(adPresenterStr)) {
            logger.logDebug("Not enabled, no presenter for " + adPresenterStr);
            return null;
        }
        // The type is fixed to native or banner whatever the prefix, so an "I_" string still gets
        // a native presenter here.
        AdPlacement adPlacement = new AdPlacement(adPresenterStr, AdPresenterType.NativeAndBanner);
        return adPresenterFactory.createNativeAdPresenter(context, adPlacement, createAdSources(context, adPlacement));
    }

    /**
     * Loads the slot's providers ahead of time; the first presenter of the slot takes them.
     */
    public void preloadAd(Context context, final String adPresenterStr) {
        // A preload needs the slot enabled and a connected network. It builds the providers
        // directly rather than going through the presenter factory.
        if (!shouldLoadAd(adPresenterStr)) {
            logger.logDebug("Should not load, cancel preload: " + adPresenterStr);
            return;
        }
        final AdProvider[] providers = createAdProviders(context, adPresenterStr);
        if (providers.length == 0) {
            logger.logDebug("No providers, cancel preload: " + adPresenterStr);
            return;
        }
        if (preloadListener != null) {
            preloadListener.onPreloadStart(adPresenterStr);
        }
        // This presenter is not stored here; on success only its providers are kept.
        AdPresenter presenter = new AdPresenter(context, new AdPlacement(adPresenterStr, getPresenterType(adPresenterStr)), providers);
        presenter.listener = new AdPresenterListener() {
            @Override
            public void onAdLoaded(String source) {
                // AdProviderPreloader hands these out once, to the next getPreloadedProviders call
                // for this string. A later successful preload of the same slot replaces them.
                AdProviderPreloader.getInstance().put(adPresenterStr, providers);
                if (preloadListener != null) {
                    preloadListener.onPreloadSuccess(adPresenterStr);
                }
            }

            @Override
            public void onAdError() {
                if (preloadListener != null) {
                    preloadListener.onPreloadFailed(adPresenterStr);
                }
            }
        };
        presenter.loadAd(context);
    }

    /**
     * Loads an interstitial slot and keeps it until it is shown.
     */
    public void loadAd(Context context, final String adPresenterStr) {
        // createAdPresenter returns null when the slot is off or before init, so nothing is stored
        // then.
        AdPresenter presenter = createAdPresenter(context, adPresenterStr);
        if (presenter == null) {
            return;
        }
        synchronized (loadedPresenters) {
            // A second load of the same string replaces the first presenter. The old one is
            // destroyed, so only one per string stays alive.
            AdPresenter old = loadedPresenters.put(adPresenterStr, presenter);
            if (old != null) {
                old.destroy();
            }
        }
        // An error or a close removes and destroys whatever presenter is stored under this string
        // at that moment.
        presenter.listener = new AdPresenterListener() {
            @Override
            public void onAdError() {
                removeLoaded(adPresenterStr);
            }

            @Override
            public void onAdClosed() {
                removeLoaded(adPresenterStr);
            }
        };
        presenter.loadAd(context);
    }

    public boolean isAdLoaded(String adPresenterStr) {
        synchronized (loadedPresenters) {
            AdPresenter presenter = loadedPresenters.get(adPresenterStr);
            // Loaded means the presenter is stored and reports isLoaded; a failed or closed load
            // has already been removed.
            return presenter != null && presenter.isLoaded();
        }
    }

    public void showAd(Activity activity, String adPresenterStr) {
        AdPresenter presenter;
        synchronized (loadedPresenters) {
            // The presenter is read under the lock but shown outside it, so the map is not locked
            // while show runs.
            presenter = loadedPresenters.get(adPresenterStr);
        }
        if (presenter == null || !presenter.isLoaded()) {
            logger.logDebug("Not loaded, cancel show: " + adPresenterStr);
            return;
        }
        presenter.show(activity);
    }

    /**
     * Shows the interstitial the result page preloaded for this slot, if it has loaded.
     */
    public void showInterstitialAd(Activity activity, String adPresenterStr) {
        // Reads InterstitialAdLoader's store, not loadedPresenters, so presenters loaded by loadAd
        // are not found here.
        InterstitialAdPresenter presenter = InterstitialAdLoader.getInstance(activity).get(adPresenterStr);
        if (presenter == null || !presenter.isLoaded()) {
            logger.logDebug("No loaded interstitial, cancel show: " + adPresenterStr);
            return;
        }
        presenter.show(activity);
    }

    /**
     * Removes under the lock and destroys outside it, so destroy never runs while the map is
     * locked.
     */
    private void removeLoaded(String adPresenterStr) {
        AdPresenter presenter;
        synchronized (loadedPresenters) {
            presenter = loadedPresenters.remove(adPresenterStr);
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * The app's own ad settings.
     */
    public interface AppConfig {
        /**
         * Debug setting: show ads whatever the show intervals say.
         */
        boolean isAlwaysShowAds(Context context);
    }
}
