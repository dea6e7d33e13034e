/*
 * Interstitial presenter whose events also reach adPresenterCallback, a fifth listener slot after
 * the base class's four.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.ad.provider.AdSource;

import java.util.List;

/**
 * Presenter of a full-screen ad.
 */
public class InterstitialAdPresenter extends AdPresenter {
    public AdPresenterListener adPresenterCallback;

    public InterstitialAdPresenter(Context context, AdPlacement adPlacement, AdSource[] adSources) {
        super(context, adPlacement, adSources);
    }

    @Override
    protected List<AdPresenterListener> listeners() {
        List<AdPresenterListener> result = super.listeners();
        // Skipped when it is the same object as a base slot, so that listener still gets each
        // event once.
        if (adPresenterCallback != null && !result.contains(adPresenterCallback)) {
            result.add(adPresenterCallback);
        }
        return result;
    }
}
