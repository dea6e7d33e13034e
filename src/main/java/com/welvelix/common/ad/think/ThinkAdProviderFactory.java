/*
 * Makes the providers of the maker's own ad service. init stores the app's settings in a static
 * field and logs them. Each createAdProvider call returns a new ThinkAdProvider for the given
 * unit.
 */
package com.welvelix.common.ad.think;

import android.app.Application;
import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Makes the providers of the maker's own ad service.
 */
public class ThinkAdProviderFactory extends AdProviderFactory {
    private static final ThLogger logger = ThLogger.create(ThinkAdProviderFactory.class.getSimpleName());

    /**
     * Static and package-private; it stays null until init runs.
     */
    static ThinkAdConfig thinkAdConfig;

    public static void init(Application application, ThinkAdConfig config) {
        thinkAdConfig = config;
        // This reads several getters of config, so a null config throws here after it has been
        // stored.
        logger.logDebug("Init for " + config.getAppName() + " " + config.getAppVersionName()
                + ", region: " + config.getRegion() + ", staging: " + config.useStagingServer());
    }

    @Override
    public String getProviderName() {
        return "Think";
    }

    @Override
    public AdProvider createAdProvider(Context context, AdProviderConfig adProviderConfig, String adUnitId) {
        return new ThinkAdProvider(context, adProviderConfig, adUnitId);
    }
}
