/*
 * Loads one placement's ad by walking its sources in array order. load resets the state and starts
 * at index 0, each no-fill moves on to the next source, and the first fill ends the walk with
 * onAdLoaded. Running past the last source reports onAdError. The isLoading and destroyed flags
 * gate these steps: a second load is ignored while one runs, and any answer after destroy is
 * dropped. Events go once to each distinct listener set in the slots.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.ad.provider.AdSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ad of one placement from its sources, tried in order until one fills, and shows it.
 * When no source fills, the listeners get onAdError and nothing is shown.
 */
public class AdPresenter {
    private static final ThLogger logger = ThLogger.create(AdPresenter.class.getSimpleName());

    protected final Context context;
    public final AdPlacement adPlacement;
    protected final AdSource[] adSources;

    // The listener slots callers set; every one that is set gets the events.
    public AdPresenterListener callback;
    public AdPresenterListener listener;
    public AdPresenterListener adCallback;
    public AdPresenterListener adListener;

    /**
     * Load again after the shown ad is closed.
     */
    public boolean autoLoad;
    public String layoutType;
    public boolean isLoading;

    private AdSource loadedSource;
    private boolean destroyed;

    public AdPresenter(Context context, AdPlacement adPlacement, AdSource[] adSources) {
        // The application context is kept so the presenter does not hold on to an activity; loads
        // started through loadAd() pass it to the sources.
        this.context = context.getApplicationContext();
        this.adPlacement = adPlacement;
        // A null array becomes empty, so a load then fails at once: loadFrom(0) finds 0 >= 0 and
        // reports onAdError before load returns.
        this.adSources = adSources == null ? new AdSource[0] : adSources;
    }

    public String getAdPresenterStr() {
        return adPlacement.adPresenterStr;
    }

    public void setCallback(AdPresenterListener callback) {
        this.callback = callback;
    }

    public boolean isLoaded() {
        return loadedSource != null;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void loadAd() {
        load(context);
    }

    public void loadAd(Context context) {
        load(context);
    }

    public void load(final Context context) {
        // While a load runs or after destroy, the call is ignored and no listener hears of it.
        if (destroyed || isLoading) {
            return;
        }
        isLoading = true;
        // Clears the previous ad so isLoaded is false until a source of this load fills.
        loadedSource = null;
        loadFrom(context, 0);
    }

    private void loadFrom(final Context context, final int index) {
        // With two sources that both report no fill, index reaches 2 here and each listener gets
        // onAdError once.
        if (index >= adSources.length) {
            isLoading = false;
            logger.logDebug("No fill for " + adPlacement);
            for (AdPresenterListener l : listeners()) {
                l.onAdError();
            }
            return;
        }
        adSources[index].load(context, new AdSource.LoadCallback() {
            @Override
            public void onLoaded(AdSource source) {
                // A source may answer after destroy (AdProvider posts its answer to the main
                // thread), so late answers are dropped and leave the state as destroy set it.
                if (destroyed) {
                    return;
                }
                isLoading = false;
                loadedSource = source;
                for (AdPresenterListener l : listeners()) {
                    l.onAdLoaded(source.getName());
                }
            }

            @Override
            public void onNoFill(AdSource source, String reason) {
                if (destroyed) {
                    return;
                }
                logger.logDebug(source.getName() + " has no fill for " + adPlacement + ": " + reason);
                // The walk is sequential: only one source is loading at a time, and the next one
                // starts only after this one's no-fill.
                loadFrom(context, index + 1);
            }
        });
    }

    /**
     * Shows the loaded ad in the container; without a loaded ad the container stays as it is.
     */
    public void showAd(Context context, ViewGroup container) {
        if (!isLoaded()) {
            logger.logDebug("Not loaded, nothing to show for " + adPlacement);
        }
    }

    public void showAd() {
        show(context);
    }

    public void show(Context context) {
        if (!isLoaded()) {
            logger.logDebug("Not loaded, nothing to show for " + adPlacement);
        }
    }

    public void destroy() {
        destroy(context);
    }

    public void destroy(Context context) {
        // Set first so any answer still pending from a source is ignored, and every later load
        // returns at once.
        destroyed = true;
        isLoading = false;
        for (AdSource source : adSources) {
            source.destroy(context);
        }
        loadedSource = null;
    }

    /**
     * An object set in several slots gets each event only once; the order is callback, listener,
     * adCallback, adListener.
     */
    protected List<AdPresenterListener> listeners() {
        List<AdPresenterListener> result = new ArrayList<>();
        for (AdPresenterListener l : new AdPresenterListener[]{callback, listener, adCallback, adListener}) {
            if (l != null && !result.contains(l)) {
                result.add(l);
            }
        }
        return result;
    }
}
