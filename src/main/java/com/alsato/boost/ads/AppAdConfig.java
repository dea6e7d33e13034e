package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.common.AppSettings;
import com.welvelix.common.ad.AdManager;

/**
 * The app's own ad settings, from the developer screen.
 */
public class AppAdConfig implements AdManager.AppConfig {
    @Override
    public boolean isAlwaysShowAds(Context context) {
        return AppSettings.isAlwaysShowAds(context);
    }
}
