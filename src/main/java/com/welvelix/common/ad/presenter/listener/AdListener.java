package com.welvelix.common.ad.presenter.listener;

/**
 * Listener of an interstitial ad presenter.
 */
public interface AdListener extends AdPresenterListener {
}
