package com.welvelix.common.ad.think;

import android.content.Context;

import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * An ad of the maker's own ad service (promotions of its other apps). The service is not reached
 * from this build, so loads report no fill.
 */
public class ThinkAdProvider extends AdProvider {
    public ThinkAdProvider(Context context, AdProviderConfig adProviderConfig, String adUnitId) {
        super(context, adProviderConfig, adUnitId);
    }
}
