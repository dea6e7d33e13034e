/*
 * Runs as a started Android service that keeps interstitial ad presenters alive by key, driven by
 * intent actions that carry an ad_presenter_str extra. load_ad builds a presenter through
 * AdManager's factory from preloaded or newly created providers, starts loading it and stores it
 * in the shared AdPresenterManager map. show_ad shows a loaded presenter, and the two check
 * actions answer by broadcast. The map is the shared state: onCreate clears it, callbacks drop
 * entries when an ad closes or fails, and the service stops itself whenever the map is empty after
 * a command or callback. onDestroy destroys and removes whatever remains.
 */
package com.welvelix.common.ad.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdPresenterCallback;
import com.welvelix.common.ad.AdPresenterManager;
import com.welvelix.common.ad.AdProviderPreloader;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;

public class AdService extends Service {
    private static ThLogger logger = ThLogger.createLogger(ThLogger.decrypt("260B3C012D111F040A"));

    private AdPresenterManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();

        adManager = AdPresenterManager.getInstance();
        // The manager is a singleton, so entries left by an earlier service instance are cleared
        // when a new instance is created.
        adManager.presenterMap.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, which declares no methods.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts a sticky service; with nothing stored
        // there is nothing to keep alive, so the service stops.
        if (intent == null) {
            logger.i("intent is null");
            if (adManager.getCount() <= 0) {
                stopSelf();
            }
            return START_STICKY;
        }

        final String action = intent.getAction();
        final String adPresenterStr = intent.getStringExtra("ad_presenter_str");
        // A missing action or key returns early, before the empty-map check at the end, so the
        // service keeps running in that case.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(adPresenterStr)) {
            logger.i("action or adPresenterStr is null");
            return START_STICKY;
        }

        logger.i("onStartCommand, action:" + action + ", adPresenterStr:" + adPresenterStr);

        if ("load_ad".equals(action)) {
            // 如果已经加载过了，先卸载再加载。
            if (adManager.contains(adPresenterStr)) {
                adManager.get(adPresenterStr).destroy();
                adManager.remove(adPresenterStr);
            }

            // Presenter creation gives null when AdManager is not initialised and throws
            // IllegalArgumentException when it is initialised without a factory. Otherwise
            // providers come from the preloader first and are created on demand only when none
            // were preloaded.
            AdManager adController = AdManager.getInstance();
            AdPresenter presenter;
            if (!adController.isInited) {
                AdManager.logger.warn("Is not inited, return null");
                presenter = null;
            } else {
                if (adController.adPresenterFactory == null) {
                    throw new IllegalArgumentException("AdPresenterFactory must be set.");
                }
                AdProvider[] providers = AdProviderPreloader.getInstance().getPreloadedProviders(adPresenterStr);
                AdManager.logger.i("createAdPresenter. Presenter:" + adPresenterStr);
                Context applicationContext = getApplicationContext();
                if (providers == null || providers.length <= 0) {
                    AdManager.logger.i("No preloaded providers for " + adPresenterStr + ", generate now");
                    providers = adController.createAdProviders(applicationContext, adPresenterStr);
                }
                // When neither source gives providers, no presenter is made and the key stays
                // absent from the map.
                if (providers == null || providers.length <= 0) {
                    AdManager.logger.error("No providers for " + adPresenterStr + ", cancel preload");
                    presenter = null;
                } else {
                    presenter = adController.adPresenterFactory.createAdPresenter(this, adPresenterStr, providers);
                    if (presenter == null) {
                        AdManager.logger.error("Failed to createPresenter for " + adPresenterStr);
                    }
                }
            }

            if (presenter == null) {
                logger.error("Create adPresenter failed:" + adPresenterStr);
            } else if (!(presenter instanceof InterstitialAdPresenter)) {
                logger.error("Only Interstitial Ad Presenter is support in AdService");
                presenter.destroy();
            } else {
                presenter.loadAd();

                // The callback wraps the presenter so it can remove its own key on close or error;
                // the put is synchronised on the map itself.
                presenter.setCallback(new PresenterCallback(presenter));
                synchronized (adManager.presenterMap) {
                    adManager.presenterMap.put(adPresenterStr, presenter);
                }
            }
        } else if ("show_ad".equals(action)) {
            // show_ad never starts a load; a missing or not yet loaded presenter is only logged.
            if (!adManager.contains(adPresenterStr)) {
                logger.i(adPresenterStr + " doesn't exit in map, cancel show");
            } else {
                AdPresenter adp = adManager.get(adPresenterStr);
                if (!adp.isLoaded()) {
                    logger.i(adPresenterStr + " doesn't loaded, cancel show");
                } else {
                    adp.showAd();
                }
            }
        } else if ("check_if_loaded".equals(action)) {
            // Replies by broadcast with the key and is_loaded, which is false when no presenter is
            // stored under the key.
            Intent i = new Intent("com.welvelix.common.ad.service.action.AD_IS_LOADED");
            i.putExtra("ad_presenter_str", adPresenterStr);
            boolean isLoaded = false;
            if (!adManager.contains(adPresenterStr)) {
                logger.i(adPresenterStr + " doesn't exit in map, cancel show");
            } else {
                isLoaded = adManager.get(adPresenterStr).isLoaded();
            }

            i.putExtra("is_loaded", isLoaded);
            sendBroadcast(i);
        } else if ("check_if_loading".equals(action)) {
            // Same reply pattern as check_if_loaded, carrying is_loading instead.
            Intent i = new Intent("com.welvelix.common.ad.service.action.AD_IS_LOADING");
            i.putExtra("ad_presenter_str", adPresenterStr);
            boolean isLoading = false;
            if (!adManager.contains(adPresenterStr)) {
                logger.i(adPresenterStr + " doesn't exit in map, cancel show");
            } else {
                isLoading = adManager.get(adPresenterStr).isLoading();
            }

            i.putExtra("is_loading", isLoading);
            sendBroadcast(i);
        }

        // Runs after every action, recognised or not. For example, a failed load_ad or a show_ad
        // for an unknown key, with nothing else stored, stops the service.
        if (adManager.getCount() <= 0) {
            stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.i("onDestroy");

        // Each remaining presenter is destroyed before its key is removed; null entries are only
        // removed.
        for (String key : adManager.getKeys()) {
            AdPresenter adp = adManager.get(key);
            if (adp != null) {
                adp.destroy();
            }
            adManager.remove(key);
        }

        super.onDestroy();
    }

    public final class LocalBinder extends Binder {
    }

    /**
     * One callback is registered per stored presenter, and it finds its key through the
     * presenter's own getAdPresenterStr.
     */
    private final class PresenterCallback implements AdPresenterCallback {

        private AdPresenter presenter;

        public PresenterCallback(AdPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onAdClosed() {
            adManager.remove(presenter.getAdPresenterStr());

            // Closing or failing the last stored ad stops the service.
            if (adManager.getCount() == 0) {
                stopSelf();
            }
        }

        @Override
        public final void onAdError() {
            adManager.remove(presenter.getAdPresenterStr());

            if (adManager.getCount() == 0) {
                stopSelf();
            }
        }

    }

}
