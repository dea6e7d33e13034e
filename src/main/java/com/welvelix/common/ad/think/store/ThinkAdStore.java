package com.welvelix.common.ad.think.store;

import android.content.Context;

/**
 * What the app keeps of the maker's ad service.
 */
public final class ThinkAdStore {
    private ThinkAdStore() {
    }

    /**
     * How many times each promotion was shown.
     */
    public static final class ShowTimesCache {
        private static final String NAME = "think_ad_show_times";

        private ShowTimesCache() {
        }

        public static void clear(Context context) {
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
