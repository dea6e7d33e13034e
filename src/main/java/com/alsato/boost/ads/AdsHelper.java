package com.alsato.boost.ads;

/**
 * Home of the app's ad code; the app registers its log tag.
 */
public final class AdsHelper {
    private AdsHelper() {
    }
}
