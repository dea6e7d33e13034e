/*
 * Implements the persisted part of AdDataProvider by forwarding show times, daily counts and show
 * dates to AdPreferences with the stored context. Placement show times reuse the vendor show-time
 * storage, keyed by the placement's name field. Each method is final, and subclasses add the
 * configuration queries.
 */
package com.welvelix.common.ad.cache;

import android.content.Context;

import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;

public abstract class BaseAdDataProvider implements AdDataProvider {
    /**
     * Passed to every AdPreferences call to open the "ad_config" preferences file.
     */
    protected Context context;

    /**
     * Package-private, so only subclasses in this package can be constructed through it.
     */
    BaseAdDataProvider(Context context) {
        this.context = context;
    }

    @Override
    public final long getVendorLastShowTime(String vendor) {
        return AdPreferences.getVendorLastShowTime(context, vendor);
    }

    @Override
    public final long getPlacementLastShowTime(AdPlacement adPlacement) {
        // Placement names and vendor names share one key space here, so a placement and a vendor
        // with the same string read and write the same stored value.
        return AdPreferences.getVendorLastShowTime(context, adPlacement.name);
    }

    @Override
    public final void setPlacementLastShowTime(AdPlacement adPlacement, long time) {
        AdPreferences.setVendorLastShowTime(context, adPlacement.name, time);
    }

    @Override
    public final void setAdProviderLastShowTime(AdPlacement adPlacement, AdProviderConfig adProviderConfig, long time) {
        // The key combines the placement name with the provider config's id, so each provider's
        // time is kept separately for each placement.
        AdPreferences.setAdProviderLastShowTime(context, adPlacement.name, adProviderConfig, time);
    }

    @Override
    public final int getVendorDailyShowTimes(String vendor) {
        return AdPreferences.getVendorDailyShowTimes(context, vendor);
    }

    @Override
    public final boolean setVendorDailyShowTimes(String vendor, int times) {
        return AdPreferences.setVendorDailyShowTimes(context, vendor, times);
    }

    @Override
    public final String getVendorShowDate(String vendor) {
        return AdPreferences.getVendorShowDate(context, vendor);
    }

    @Override
    public final boolean setVendorShowDate(String vendor, String date) {
        return AdPreferences.setVendorShowDate(context, vendor, date);
    }

}
