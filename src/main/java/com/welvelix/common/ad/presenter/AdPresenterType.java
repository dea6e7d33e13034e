package com.welvelix.common.ad.presenter;

/**
 * The kind of ad a placement shows.
 */
public enum AdPresenterType {
    Interstitial,
    NativeAndBanner
}
