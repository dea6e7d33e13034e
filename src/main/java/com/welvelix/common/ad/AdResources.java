package com.welvelix.common.ad;

import com.welvelix.apphider.R;

/**
 * Resources of the ad framework.
 */
public final class AdResources {
    private AdResources() {
    }

    public static final class AdResourceIds {
        /**
         * Vendors off until the remote config names the disabled ones.
         */
        public static final int default_disabled_ad_vendors = R.array.default_disabled_ad_vendors;

        private AdResourceIds() {
        }
    }
}
