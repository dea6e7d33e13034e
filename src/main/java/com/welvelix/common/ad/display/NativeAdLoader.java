package com.welvelix.common.ad.display;

/**
 * Fetches the assets (title, icon, cover image) of a loaded native ad.
 */
public class NativeAdLoader {
}
