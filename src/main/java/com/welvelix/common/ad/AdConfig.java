/*
 * Reads the ad settings out of the remote config object "Ads" and turns them into typed answers
 * for AdManager and the show policy. Each public getter fetches the "Ads" object anew through
 * getAds, so the next call sees a refreshed remote config without any cache to clear. The private
 * helpers getPlacement, getVendor and getProvider narrow that object to one placement, vendor or
 * provider entry. When a level is missing they hand back an empty JSONObject, which lets the
 * getters apply their defaults through opt calls instead of null checks.
 */
package com.welvelix.common.ad;

import android.text.TextUtils;

import com.welvelix.common.ad.cache.AdSize;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.config.ConfigKey;
import com.welvelix.common.config.ConfigManager;
import com.welvelix.common.config.ConfigObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad settings of the remote config, all in the JSON object "Ads":
 * <pre>
 * {"Active": true, "DisabledVendors": ["..."],
 *  "Placements": {"NB_AutoBoost": {"Enabled": true, "Active": true, "Open": true, "Interval": 0, "Limitation": 0,
 *                 "Providers": [{"Vendor": "Think", "Id": "...", "AdUnitId": "...", "Priority": 0,
 *                                "AdSize": "300,250"}]}},
 *  "Vendors": {"Think": {"Enabled": true, "Interval": 0, "DailyLimitation": 0}}}
 * </pre>
 * Every missing value reads as its default: ads on, no limits, and a placement without its own
 * provider list uses one provider of each registered vendor.
 */
public final class AdConfig {
    private AdConfig() {
    }

    /**
     * When ConfigManager returns no "Ads" entry, the getters work on an empty object, so each of
     * them returns its default.
     */
    private static JSONObject getAds() {
        ConfigObject ads = ConfigManager.getInstance().getObject(new ConfigKey("Ads"));
        return ads == null ? new JSONObject() : ads.data;
    }

    private static JSONObject getPlacement(AdPlacement adPlacement) {
        JSONObject placements = getAds().optJSONObject("Placements");
        // Placements are keyed by the placement's name, such as "NB_AutoBoost" in the class
        // example. A missing "Placements" object and a missing key both end in the empty object
        // below.
        JSONObject placement = placements == null ? null : placements.optJSONObject(adPlacement.name);
        return placement == null ? new JSONObject() : placement;
    }

    private static JSONObject getVendor(String vendor) {
        JSONObject vendors = getAds().optJSONObject("Vendors");
        JSONObject vendorConfig = vendors == null ? null : vendors.optJSONObject(vendor);
        return vendorConfig == null ? new JSONObject() : vendorConfig;
    }

    /**
     * Finds the placement's provider entry whose "Id" equals the config's id, and the first match
     * wins. No list or no match gives an empty object, so "AdUnitId" and "AdSize" then read as
     * empty strings.
     */
    private static JSONObject getProvider(AdPlacement adPlacement, AdProviderConfig adProviderConfig) {
        JSONArray providers = getPlacement(adPlacement).optJSONArray("Providers");
        if (providers != null) {
            for (int i = 0; i < providers.length(); i++) {
                JSONObject provider = providers.optJSONObject(i);
                // The null check skips array items that are not JSON objects.
                if (provider != null && adProviderConfig.id.equals(provider.optString("Id"))) {
                    return provider;
                }
            }
        }
        return new JSONObject();
    }

    /**
     * Ad settings are read once the remote config is ready.
     */
    public static boolean isInitialized() {
        return ConfigManager.getInstance().isReady();
    }

    public static boolean isRemoteReady() {
        return ConfigManager.getInstance().isReady();
    }

    /**
     * @return the ad settings object.
     */
    public static ConfigObject getRemoteConfig() {
        // Wraps the current "Ads" object, or an empty one, in a ConfigObject through
        // ConfigManager.fromJson.
        return ConfigManager.getInstance().fromJson(getAds());
    }

    public static boolean isAdsActive() {
        // Ads are on unless "Active" is set to false. AdManager.isAdPresenterEnabled needs both
        // this and the placement's "Enabled" to be true.
        return getAds().optBoolean("Active", true);
    }

    public static boolean isPlacementEnabled(AdPlacement adPlacement) {
        return getPlacement(adPlacement).optBoolean("Enabled", true);
    }

    public static boolean isPlacementActive(AdPlacement adPlacement) {
        return getPlacement(adPlacement).optBoolean("Active", true);
    }

    public static boolean isPlacementOpen(AdPlacement adPlacement) {
        return getPlacement(adPlacement).optBoolean("Open", true);
    }

    public static long getPlacementInterval(AdPlacement adPlacement) {
        // Interval and Limitation default to 0. AdShowPolicy compares the interval with the
        // milliseconds since the last show, so an interval of 0 passes that check.
        return getPlacement(adPlacement).optLong("Interval", 0L);
    }

    public static long getPlacementLimitation(AdPlacement adPlacement) {
        return getPlacement(adPlacement).optLong("Limitation", 0L);
    }

    /**
     * Builds one AdProviderConfig per object in the placement's "Providers" array, in array order,
     * and keeps the raw entry as its config so getAdProviderPriority can read "Priority" from it.
     * An entry without "Vendor" or "Id" gets empty strings for them. A present but empty array
     * yields no configs; only a missing array switches to the fallback below.
     */
    public static AdProviderConfig[] getAdProviderConfigs(AdPlacement adPlacement) {
        List<AdProviderConfig> configs = new ArrayList<>();
        JSONArray providers = getPlacement(adPlacement).optJSONArray("Providers");
        if (providers != null) {
            for (int i = 0; i < providers.length(); i++) {
                JSONObject provider = providers.optJSONObject(i);
                if (provider != null) {
                    configs.add(new AdProviderConfig(provider.optString("Vendor"), provider.optString("Id"),
                            ConfigManager.getInstance().fromJson(provider)));
                }
            }
        } else {
            // Without a provider list, one config is made per registered factory, in registration
            // order. The id joins vendor and placement name, e.g. vendor "Think" and placement
            // "NB_AutoBoost" give "Think-NB_AutoBoost", and the config gets an empty ConfigObject.
            for (String vendor : AdManager.getInstance().adProviderFactoryMap.keySet()) {
                configs.add(new AdProviderConfig(vendor, vendor + "-" + adPlacement.name,
                        ConfigManager.getInstance().fromJson(new JSONObject())));
            }
        }
        return configs.toArray(new AdProviderConfig[0]);
    }

    public static String getActualAdIdForRequest(AdPlacement adPlacement, AdProviderConfig adProviderConfig) {
        // The provider's "AdUnitId" overrides its id for the request. When it is unset or empty,
        // the id itself is sent, as happens for the vendor-placement ids of the fallback configs.
        String adUnitId = getProvider(adPlacement, adProviderConfig).optString("AdUnitId");
        return TextUtils.isEmpty(adUnitId) ? adProviderConfig.id : adUnitId;
    }

    public static long getAdProviderPriority(AdProviderConfig adProviderConfig) {
        // A config without a ConfigObject counts as priority 0.
        return adProviderConfig.config == null ? 0L : adProviderConfig.config.getLong("Priority");
    }

    /**
     * @return the size set as "width,height", or null when none is set.
     */
    public static AdSize getAdSize(AdPlacement adPlacement, AdProviderConfig adProviderConfig) {
        String adSize = getProvider(adPlacement, adProviderConfig).optString("AdSize");
        // The value is split on commas and each part is trimmed: " 300 , 250" gives width 300 and
        // height 250, and "300,250,1" also gives 300 by 250. An unset value splits into one empty
        // part and returns null.
        String[] parts = adSize.split(",");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static JSONObject getVendorConfig(String vendor) {
        JSONObject vendors = getAds().optJSONObject("Vendors");
        // Unlike getVendor, returns null when the vendor has no entry, so callers can tell a
        // missing entry from an empty one.
        return vendors == null ? null : vendors.optJSONObject(vendor);
    }

    public static boolean isVendorAdEnabled(String vendor) {
        // A vendor with no entry or no key is enabled, with interval 0 and daily limitation 0.
        return getVendor(vendor).optBoolean("Enabled", true);
    }

    public static long getVendorInterval(String vendor) {
        return getVendor(vendor).optLong("Interval", 0L);
    }

    public static long getVendorDailyLimitation(String vendor) {
        return getVendor(vendor).optLong("DailyLimitation", 0L);
    }

    public static String[] getDisabledVendors() {
        JSONArray vendors = getAds().optJSONArray("DisabledVendors");
        // Null, not an empty array, means the config names no disabled vendors.
        if (vendors == null) {
            return null;
        }
        String[] result = new String[vendors.length()];
        for (int i = 0; i < result.length; i++) {
            // optString returns "" for a missing index and the string form of any other value, so
            // no entry is null.
            result[i] = vendors.optString(i);
        }
        return result;
    }

    public static boolean isVendorDisabled(String vendor) {
        // The list is read anew on each call, and a vendor name must match an entry exactly, case
        // included.
        String[] disabled = getDisabledVendors();
        if (disabled != null) {
            for (String d : disabled) {
                if (d.equals(vendor)) {
                    return true;
                }
            }
        }
        return false;
    }
}
