package com.welvelix.common.ad.presenter.listener;

/**
 * Listener of a native ad presenter.
 */
public interface NativeAdListener extends AdPresenterListener {
}
