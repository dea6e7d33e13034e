package com.alsato.boost.ads;

import android.app.Application;

import com.welvelix.common.ad.AdConfig;
import com.welvelix.common.ad.cache.AdPreferences;
import com.welvelix.common.ad.cache.AppAdDataProvider;

/**
 * The ad settings and show records of this app: the remote config's ad settings plus the records
 * kept in the app's preferences.
 */
public class AppAdHelper extends AppAdDataProvider {

    public AppAdHelper(Application application) {
        super(application);
    }

    @Override
    public boolean isGlobalEnabled() {
        return AdConfig.isAdsActive();
    }

    @Override
    public boolean isTestAdEnabled() {
        return AdPreferences.isTestAdEnabled(context);
    }

    @Override
    public long getGlobalInterval() {
        return 0L;
    }

    @Override
    public String getConfig() {
        return AdConfig.getRemoteConfig().toString();
    }
}
