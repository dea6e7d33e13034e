package com.welvelix.common.ad.provider;

/**
 * A source of native ads (laid out by the app) rather than ready-made views.
 */
public interface NativeAdSource extends AdSource {
}
