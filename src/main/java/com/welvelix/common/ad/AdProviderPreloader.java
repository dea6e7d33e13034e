package com.welvelix.common.ad;

import com.welvelix.common.ad.provider.AdProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Providers that were loaded ahead of time, by presenter string, until a presenter takes them.
 */
public final class AdProviderPreloader {
    private static final AdProviderPreloader instance = new AdProviderPreloader();

    final Map<String, AdProvider[]> preloadedProviders = new HashMap<>();

    private AdProviderPreloader() {
    }

    public static AdProviderPreloader getInstance() {
        return instance;
    }

    /**
     * @return the preloaded providers, handed over once, or null when none are ready.
     */
    public synchronized AdProvider[] getPreloadedProviders(String adPresenterStr) {
        return preloadedProviders.remove(adPresenterStr);
    }

    synchronized void put(String adPresenterStr, AdProvider[] providers) {
        preloadedProviders.put(adPresenterStr, providers);
    }
}
