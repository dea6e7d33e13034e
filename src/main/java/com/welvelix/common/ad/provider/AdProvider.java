package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.model.AdProviderConfig;

/**
 * An ad network's source for one ad unit. No ad network runs in this build: each load reports no
 * fill, asynchronously as a network answer would come.
 */
public abstract class AdProvider implements AdSource {
    private static final ThLogger logger = ThLogger.create(AdProvider.class.getSimpleName());

    protected final Context context;
    public final AdProviderConfig adProviderConfig;
    protected final String adUnitId;

    protected AdProvider(Context context, AdProviderConfig adProviderConfig, String adUnitId) {
        this.context = context.getApplicationContext();
        this.adProviderConfig = adProviderConfig;
        this.adUnitId = adUnitId;
    }

    @Override
    public String getName() {
        return adProviderConfig.id;
    }

    @Override
    public void load(Context context, final LoadCallback callback) {
        logger.logDebug("Load " + getName() + ", adUnitId: " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onNoFill(AdProvider.this, "No ad network in this build");
            }
        });
    }

    @Override
    public void destroy(Context context) {
    }
}
