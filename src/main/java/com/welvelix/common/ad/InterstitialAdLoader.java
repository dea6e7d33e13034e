/*
 * Holds one interstitial presenter per placement key, together with the time it loaded. An
 * AdPresenterCallback attached to a presenter records that time on load. On error or close, the
 * callback removes both the presenter and its time and destroys the presenter. The synchronized
 * methods and the callback all lock on the same loader instance.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps preloaded interstitial presenters by placement key until they are shown; a loaded ad older
 * than an hour counts as timed out.
 */
public final class InterstitialAdLoader {
    public static final ThLogger logger = ThLogger.create(InterstitialAdLoader.class.getSimpleName());
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long AD_TIMEOUT = 60 * 60 * 1000L;
    private static volatile InterstitialAdLoader instance;

    public final Context context;
    public final Map<String, InterstitialAdPresenter> presenterMap = new HashMap<>();
    private final Map<String, Long> loadedTimes = new HashMap<>();

    private InterstitialAdLoader(Context context) {
        // Keeps the application context, so the singleton holds no activity; later getInstance
        // calls ignore the context they pass.
        this.context = context.getApplicationContext();
    }

    public static InterstitialAdLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdLoader.class) {
                if (instance == null) {
                    instance = new InterstitialAdLoader(context);
                }
            }
        }
        return instance;
    }

    public synchronized InterstitialAdPresenter get(String adPresenterKey) {
        return presenterMap.get(adPresenterKey);
    }

    public synchronized boolean isAdLoaded(AdPlacement adPlacement) {
        InterstitialAdPresenter presenter = presenterMap.get(adPlacement.adPresenterKey);
        return presenter != null && presenter.isLoaded();
    }

    public synchronized boolean isAdTimeout(AdPlacement adPlacement) {
        Long loadedTime = loadedTimes.get(adPlacement.adPresenterKey);
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes. Example:
        // loaded at 1,000,000 and checked at 4,700,000 gives 3,700,000 > 3,600,000, so the ad has
        // timed out. A key with no load time never counts as timed out.
        return loadedTime != null && SystemClock.elapsedRealtime() - loadedTime > AD_TIMEOUT;
    }

    /**
     * Follows one placement's presenter: records when it loaded and drops it when it fails or is
     * closed.
     */
    public final class AdPresenterCallback implements AdPresenterListener {
        private final AdPlacement adPlacement;

        public AdPresenterCallback(AdPlacement adPlacement) {
            this.adPlacement = adPlacement;
        }

        @Override
        public void onAdLoaded(String source) {
            synchronized (InterstitialAdLoader.this) {
                loadedTimes.put(adPlacement.adPresenterKey, SystemClock.elapsedRealtime());
            }
        }

        @Override
        public void onAdError() {
            logger.logDebug("No interstitial for " + adPlacement);
            drop();
        }

        @Override
        public void onAdClosed() {
            drop();
        }

        private void drop() {
            InterstitialAdPresenter presenter;
            synchronized (InterstitialAdLoader.this) {
                loadedTimes.remove(adPlacement.adPresenterKey);
                // The presenter is removed together with its load time, then destroyed outside the
                // lock with the application context.
                presenter = presenterMap.remove(adPlacement.adPresenterKey);
            }
            if (presenter != null) {
                presenter.destroy(context);
            }
        }
    }
}
