package com.welvelix.common.ad.provider;

import android.content.Context;

/**
 * Where a presenter gets its ad from. A source reports once per load whether it filled.
 */
public interface AdSource {
    String getName();

    void load(Context context, LoadCallback callback);

    void destroy(Context context);

    interface LoadCallback {
        void onLoaded(AdSource source);

        void onNoFill(AdSource source, String reason);
    }
}
