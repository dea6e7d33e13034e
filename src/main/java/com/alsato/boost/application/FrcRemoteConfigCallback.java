/*
 * Installs remote configuration into the shared ConfigManager once FrcHelper reports it ready,
 * then passes control to every startup module in the application's modules list. onReady builds a
 * fetcher, a value provider seeded with the user's random number, a cache over the existing config
 * store and a region-scoped view, and assigns them all before any module is notified. onRefresh
 * acts only when the manager reports ready: it empties the value and JSON caches and then tells
 * each module through onGtmRefreshed.
 */
package com.alsato.boost.application;

import com.alsato.boost.application.startup.Initializer;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.utils.AppHelper;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.ConfigManagerProvider;
import com.welvelix.common.remoteconfig.FrcHelper;
import com.welvelix.common.remoteconfig.FrcRemoteConfigFetcher;
import com.welvelix.common.remoteconfig.RegionalConfig;
import com.welvelix.common.remoteconfig.RemoteConfigCache;
import com.welvelix.common.remoteconfig.RemoteConfigFetcher;
import com.welvelix.common.remoteconfig.RemoteValueProvider;

final class FrcRemoteConfigCallback implements FrcHelper.Callback {
    /**
     * Both callbacks iterate this application's modules list, which MainApplication.onCreate
     * assigns before it calls FrcHelper.init, so the list is non-null by the time the helper is
     * initialized.
     */
    final MainApplication application;

    FrcRemoteConfigCallback(MainApplication application) {
        this.application = application;
    }

    @Override
    public void onReady() {
        MainApplication.log.logDebug("FRC onReady");

        MainApplication.log.logDebug("Init remote config with FrcRemoteConfigFetcher");
        RemoteConfigFetcher fetcher = new FrcRemoteConfigFetcher();
        RemoteValueProvider remoteValueProvider = new RemoteValueProvider(AppSettings.getUserRandomNumber(application), fetcher.getRemoteConfig());
        ConfigManager configManager = ConfigManagerProvider.getInstance();
        String region = AppHelper.getRegion(application);
        // All four assignments precede the module loop, so modules reading config in
        // onRemoteConfigReady see the new objects; valueProvider is set before RegionalConfig is
        // built because that constructor reads configManager.valueProvider.
        configManager.fetcher = fetcher;
        configManager.valueProvider = remoteValueProvider;
        configManager.configCache = new RemoteConfigCache(configManager.configStore);
        configManager.regionalConfig = new RegionalConfig(configManager.valueProvider, region);

        // Init all modules with FRC config
        for (Initializer module : application.modules) {
            module.onRemoteConfigReady(application);
        }
    }

    @Override
    public void onRefresh() {
        MainApplication.log.logDebug("FRC onRefresh");

        // While isReady returns false nothing is cleared and no module is notified.
        if (ConfigManagerProvider.getInstance().isReady()) {
            ConfigManager configManager = ConfigManagerProvider.getInstance();
            // Both caches are emptied before the modules are told, so values cached before the
            // refresh are not handed back to them.
            configManager.valueCache.clear();
            configManager.jsonCache.clear();
            for (Initializer module : application.modules) {
                module.onGtmRefreshed(application);
            }
        }
    }
}
