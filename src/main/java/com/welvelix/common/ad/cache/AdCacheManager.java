/*
 * Acts as a single shared entry point that forwards ad configuration queries and show-time writes
 * to a pluggable AdDataProvider, and keeps a map of ad data held for display. The provider field
 * starts as null and must be assigned before use: each forwarding method calls ensureProvider
 * first, which throws IllegalStateException while it is still null. recordVendorShowTimeAndDate
 * reads the vendor's stored daily count, adds one, writes it back and then stores today's date as
 * an eight-digit yyyyMMdd string. clearCache empties the map while holding the map's own lock.
 */
package com.welvelix.common.ad.cache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import org.json.JSONObject;

import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;

/**
 * 广告缓存管理器。
 *
 * 通过{@link AdDataProvider}获取广告配置和持久化数据。
 */

public class AdCacheManager {

    /**
     * Volatile so that a thread reading a non-null value in the unlocked first check of
     * getInstance also sees the finished construction.
     */
    private static volatile AdCacheManager instance;

    /**
     * Null until a caller assigns it; the forwarding methods below fail with IllegalStateException
     * until then.
     */
    public AdDataProvider provider;

    private AdCacheManager() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * lock is taken only on the first calls.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                // Checked again inside the lock because two threads can both pass the outer check,
                // and only the first to enter may construct.
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ad data kept for display, by presenter string.
     */
    public final Map<String, CachedAdData> cache = new HashMap<>();

    /**
     * Drops the kept ad data, so ads are loaded afresh under the refreshed config.
     */
    public final void clearCache() {
        // HashMap is not thread-safe, so code that touches the map is expected to lock on this
        // same map object.
        synchronized (cache) {
            cache.clear();
        }
    }

    public final AdProviderConfig[] getAdProviderConfigs(AdPlacement adPlacement) {
        ensureProvider();
        return provider.getAdProviderConfigs(adPlacement);
    }

    public final String getActualAdIdForRequest(AdPlacement adPlacement, AdProviderConfig adProviderConfig) {
        ensureProvider();
        return provider.getActualAdIdForRequest(adPlacement, adProviderConfig);
    }

    public final JSONObject getVendorConfig(String vendor) {
        ensureProvider();
        return provider.getVendorConfig(vendor);
    }

    public final AdSize getAdSize(AdPlacement adPlacement, AdProviderConfig adProviderConfig) {
        ensureProvider();
        return provider.getAdSize(adPlacement, adProviderConfig);
    }

    public final boolean isVendorAdEnabled(String vendor) {
        ensureProvider();
        return provider.isVendorAdEnabled(vendor);
    }

    public final boolean isGlobalEnabled() {
        ensureProvider();
        return provider.isGlobalEnabled();
    }

    public final void setPlacementLastShowTime(AdPlacement adPlacement, long time) {
        ensureProvider();
        provider.setPlacementLastShowTime(adPlacement, time);
    }

    public final void setAdProviderLastShowTime(AdPlacement adPlacement, AdProviderConfig adProviderConfig, long time) {
        ensureProvider();
        provider.setAdProviderLastShowTime(adPlacement, adProviderConfig, time);
    }

    public final boolean isTestAdEnabled() {
        ensureProvider();
        return provider.isTestAdEnabled();
    }

    public final boolean isRemoteReady() {
        ensureProvider();
        return provider.isRemoteReady();
    }

    public final long getAdProviderPriority(AdProviderConfig adProviderConfig) {
        ensureProvider();
        return provider.getAdProviderPriority(adProviderConfig);
    }

    public final String getConfig() {
        ensureProvider();
        return provider.getConfig();
    }

    public final boolean isVendorEnabled(String vendor) {
        ensureProvider();
        return provider.isVendorEnabled(vendor);
    }

    public final boolean isPlacementOpen(AdPlacement adPlacement) {
        ensureProvider();
        return provider.isPlacementOpen(adPlacement);
    }

    public final boolean isVendorDisabled(String adChannelVendor) {
        ensureProvider();
        return provider.isVendorDisabled(adChannelVendor);
    }

    public final boolean isPlacementEnabled(AdPlacement adPlacement) {
        ensureProvider();
        return provider.isPlacementEnabled(adPlacement);
    }

    public final void recordVendorShowTimeAndDate(String vendor) {
        // Example: a stored count of 3 becomes 4. The count and the date are written in two
        // separate calls, first the count and then the date.
        int times = provider.getVendorDailyShowTimes(vendor);
        times++;
        provider.setVendorDailyShowTimes(vendor, times);

        String todayDate = getTodayDate();
        provider.setVendorShowDate(vendor, todayDate);
    }

    public static String getTodayDate() {
        String todayDate;
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state.
        // Calendar.getInstance uses the default time zone, so "today" is the device's local day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        todayDate = sdf.format(cal.getTime());
        return todayDate;
    }

    /**
     * Run before delegating so that an unset provider shows up as a clear IllegalStateException
     * rather than a NullPointerException inside a forwarding method.
     */
    public final void ensureProvider() {
        if (provider == null) {
            throw new IllegalStateException("DataProvider must be set first");
        }
    }
}
