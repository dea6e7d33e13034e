package com.welvelix.common.ad.think;

import android.content.Context;

import com.welvelix.common.ThLogger;

import java.util.List;

/**
 * Loads the promotions of the maker's ad service.
 */
public final class ThinkAdManager {
    private static final ThLogger logger = ThLogger.create(ThinkAdManager.class.getSimpleName());
    private static volatile ThinkAdManager instance;

    private final Context context;

    private ThinkAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ThinkAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThinkAdManager.class) {
                if (instance == null) {
                    instance = new ThinkAdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The ad service is not reached from this build: the callback, if any, gets the (empty) list
     * of promoted apps at once.
     */
    public void loadAds(AdCallback callback) {
        List<PromoteAppManager.PromoteApp> apps = PromoteAppManager.getInstance(context).getPromoteApps();
        logger.logDebug("Loaded " + apps.size() + " promoted apps");
        if (callback != null) {
            callback.onAdsLoaded(apps);
        }
    }

    public interface AdCallback {
        void onAdsLoaded(List<PromoteAppManager.PromoteApp> apps);
    }
}
