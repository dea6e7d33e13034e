/*
 * Bridges a MoPub native slot to the app's ad pipeline. loadNativeAd parses server extras, checks
 * a minimum version code and builds an Admob native or banner provider. It places that provider in
 * a NativeAndBanner presenter together with the loader and renderer AdManager supplies. On each
 * load success it wraps itself in a new MixNativeAd, hands it to MoPub, and later forwards clicks
 * and the first impression to that object. Its state fields are public, and MixNativeAd receives
 * this event in its constructor; onInvalidate destroys the presenter and the current ad.
 */
package com.welvelix.common.ad.mopub.customevent;

import static com.mopub.common.logging.MoPubLog.AdLogEvent.CLICKED;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.LOAD_SUCCESS;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.ads.AdSize;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.display.AdRenderer;
import com.welvelix.common.ad.display.NativeAdLoader;
import com.welvelix.common.ad.network.admob.AdmobBannerAdProvider;
import com.welvelix.common.ad.network.admob.AdmobNativeAdProvider;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.NativeAdPresenter;
import com.welvelix.common.ad.presenter.listener.AdPresenterListener;
import com.welvelix.common.ad.presenter.listener.NativeAdListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.AdSource;
import com.welvelix.common.ad.provider.NativeAdSource;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.util.AndroidUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixNativeCustomEvent extends CustomEventNative {
    public static final ThLogger logger = ThLogger.create(MixNativeCustomEvent.class.getSimpleName());

    /**
     * Cleared by onInvalidate; the presenter keeps its own reference through its listener field.
     */
    private AdPresenterListener presenterListener;
    public NativeAdPresenter nativeAdPresenter;
    /**
     * Null until the first successful load, then replaced on every load; click and impression
     * forwarding go to whichever object it holds.
     */
    public MixNativeAd nativeAd;

    private Context context;
    /**
     * Reset on each load so each new MixNativeAd gets at most one tracked impression.
     */
    public boolean impressionTracked = false;
    /**
     * Set once the provider is built, from whether it implements NativeAdSource.
     */
    public boolean isNativeAdProvider;

    @Override
    public final void loadNativeAd(final Context context, final CustomEventNativeListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras1) {
        this.context = context;
        // Extras are copied into JSON for ConfigManager, and a pair that put rejects is logged and
        // skipped.
        JSONObject serverExtras = new JSONObject();
        for(String key : serverExtras1.keySet()) {
            try {
                serverExtras.put(key, serverExtras1.get(key));
            } catch (JSONException e) {
                logger.logException(e);
            }
        }
        logger.debug("server params:" + serverExtras.toString());
        ConfigObject configObject = com.welvelix.common.config.ConfigManager.getInstance().fromJson(serverExtras);

        // Same gate as the interstitial: zero or below disables it, and an unreadable or lower
        // installed version code fails the load.
        long minVersionCode = configObject.getLong("minVersionCode");
        if(minVersionCode > 0) {
            AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(context, context.getPackageName());
            if(versionInfo == null){
                logger.error("Version code is null");
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }

            if(versionInfo.versionCode < minVersionCode) {
                logger.debug("Current version code is less than min version code. " +
                        "Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Only "Admob-Native" and "Admob-Banner" are handled here; any other type,
        // "Admob-Interstitial" included, leaves this null and fails the load.
        AdProvider adProvider = null;

        String adUnitId = configObject.getString("adUnitId", null);
        logger.debug("AdUnitId: " + adUnitId);
        if(TextUtils.isEmpty(adUnitId)){
            logger.debug(("AdUnitId is null"));
        } else {
            String providerType = configObject.getString("providerType", null);
            logger.debug("ProviderType: " + providerType);
            if (TextUtils.isEmpty(providerType)) {
                logger.debug(("ProviderType is null"));
            } else {
                if ("Admob-Native".equals(providerType)) {
                    AdProviderConfig adProviderConfig = new AdProviderConfig(
                            "Admob-Native", "Admob-Native-Mopub", configObject);
                    adProvider = new AdmobNativeAdProvider(context, adProviderConfig, adUnitId);
                } else if ("Admob-Banner".equals(providerType)) {
                    // Falls back to a medium rectangle when "adSize" is absent or malformed.
                    AdSize adSize = parseAdSize(configObject);
                    if (adSize == null) {
                        adSize = AdSize.MEDIUM_RECTANGLE;
                    }

                    AdProviderConfig adProviderConfig = new AdProviderConfig(
                            "Admob-Banner", "Admob-Banner-Mopub", configObject);
                    adProvider = new AdmobBannerAdProvider(context, adProviderConfig, adUnitId, adSize);
                } else {
                    logger.error("Unsupported provider type:" + providerType);
                }
            }
        }

        if(adProvider == null){
            logger.error("Failed to create AdProvider");
            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            return;
        }

        isNativeAdProvider = (adProvider instanceof NativeAdSource);

        // The placement name defaults to "NB_MopubMix", and its type is NativeAndBanner for both
        // providers.
        String adPresenterStr = configObject.getString("adPresenterStr", "NB_MopubMix");
        AdPlacement adPlacement = new AdPlacement(adPresenterStr, AdPresenterType.NativeAndBanner);
        // AdManager supplies the loader and renderer for this placement, and they go to the
        // presenter as first and second.
        Pair<NativeAdLoader, AdRenderer> pair = AdManager.getInstance().createNativeAdLoaderAndRenderer(context, adPlacement);

        nativeAdPresenter = new NativeAdPresenter(
                context,
                adPlacement,
                new AdSource[]{adProvider},
                pair.first,
                pair.second);
        nativeAdPresenter.autoLoad = true;

        presenterListener = new NativeAdListener() {
            @Override
            public void onAdLoaded(String source) {
                // A fresh load starts a new impression count before the new wrapper is built.
                impressionTracked = false;

                MoPubLog.log(LOAD_SUCCESS);

                // The field is set before MoPub gets the object, so clicks and impressions
                // reported after this reach the wrapper just delivered.
                MixNativeCustomEvent.this.nativeAd = new MixNativeAd(MixNativeCustomEvent.this);
                listener.onNativeAdLoaded(nativeAd);
            }

            @Override
            public void onAdFailed() {
                MoPubLog.log(LOAD_FAILED);
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(CLICKED);

                // A click before any successful load is only logged.
                if (nativeAd != null) {
                    nativeAd.trackClick();
                }
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(CUSTOM, "ad impression");

                // Impressions are logged every time but tracked once per loaded ad; two
                // onAdImpression calls after one load give one trackImpression.
                if (nativeAd != null && !impressionTracked) {
                    nativeAd.trackImpression();
                    impressionTracked = true;
                }
            }
        };

        nativeAdPresenter.listener = presenterListener;
        nativeAdPresenter.load(context);

        // Logged after load() is issued, so a synchronous result is logged before this entry.
        MoPubLog.log(LOAD_ATTEMPTED);
    }

    /**
     * Same rules as the interstitial copy: "300,250" gives 300x250, and an empty, single-part or
     * non-numeric value gives null.
     */
    private static AdSize parseAdSize(ConfigObject configObject){
        //expected format: "width,height"
        String adSizeString = configObject.getString("adSize", null);
        if(TextUtils.isEmpty(adSizeString)){
            return null;
        }
        String[] splits = adSizeString.split(",");
        if(splits.length < 2) {
            logger.warn("AdSize string is invalid:" + adSizeString);
            return null;
        }
        try {
            int width = Integer.valueOf(splits[0].trim());
            int height = Integer.valueOf(splits[1].trim());
            return new AdSize(width, height);
        } catch (Exception e) {
            logger.logException(e);
        }
        return null;
    }

    @Override
    public final void onInvalidate() {
        // Only this class's reference to the listener is dropped before the presenter is destroyed
        // with the context saved at load time.
        presenterListener = null;
        if(nativeAdPresenter != null) {
            nativeAdPresenter.destroy(context);
        }

        // The current wrapper is destroyed after the presenter, and the field keeps pointing to
        // it.
        if(nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
