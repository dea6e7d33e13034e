package com.welvelix.common.ad.presenter.listener;

/**
 * Events of an ad presenter. Every method has an empty default, so a listener implements only the
 * events it needs. A presenter reports a failed load with onAdError, which by default is passed on
 * to onAdFailed.
 */
public interface AdPresenterListener {
    default void onAdLoaded(String source) {
    }

    default void onAdError() {
        onAdFailed();
    }

    default void onAdFailed() {
    }

    default void onAdShown() {
    }

    default void onAdClicked() {
    }

    default void onAdImpression() {
    }

    default void onAdClosed() {
        onAdDismissed();
    }

    default void onAdDismissed() {
    }
}
