package com.welvelix.common.ad;

import android.app.Application;
import android.content.Context;

import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Makes the providers of one ad vendor; registered with AdManager under its provider name.
 */
public abstract class AdProviderFactory {

    public abstract String getProviderName();

    public abstract AdProvider createAdProvider(Context context, AdProviderConfig adProviderConfig, String adUnitId);

    /**
     * Re-reads the vendor's settings after the remote config changed.
     */
    public void refresh(Application application) {
    }
}
