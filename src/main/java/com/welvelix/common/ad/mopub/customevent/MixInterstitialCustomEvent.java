/*
 * Bridges a MoPub interstitial slot to the app's own ad pipeline. loadInterstitial turns MoPub's
 * server extras into a ConfigObject and checks a minimum app version code. It then builds one
 * Admob-based AdProvider chosen by "providerType" and wraps it in an AdPresenter whose AdListener
 * passes load, show, click, impression and dismissal events back to MoPub's listener. Each early
 * failure reports UNSPECIFIED and returns without building a presenter. showInterstitial and
 * onInvalidate act only on the presenter and context stored by a load that got that far.
 */
package com.welvelix.common.ad.mopub.customevent;

import static com.mopub.common.logging.MoPubLog.AdLogEvent.CLICKED;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.CUSTOM;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdLogEvent.SHOW_SUCCESS;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.model.AdProviderConfig;
import com.welvelix.common.ad.network.admob.AdmobBannerAdProvider;
import com.welvelix.common.ad.network.admob.AdmobInterstitialAdProvider;
import com.welvelix.common.ad.network.admob.AdmobNativeAdProvider;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.listener.AdListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.AdSource;
import com.welvelix.common.config.ConfigManager;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.util.AndroidUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixInterstitialCustomEvent extends CustomEventInterstitial {
    private static final ThLogger logger =
            ThLogger.create(MixInterstitialCustomEvent.class.getSimpleName());

    /**
     * Held so onInvalidate can drop this class's reference; the presenter also keeps it through
     * its listener field.
     */
    private AdListener adListener;
    private AdPresenter adPresenter;
    /**
     * Context from the latest loadInterstitial call, reused when the presenter is shown and
     * destroyed.
     */
    private Context context;

    @Override
    public void loadInterstitial(final Context context, final CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras1) {
        this.context = context;

        // MoPub passes extras as a string map; copying them into a JSONObject lets ConfigManager
        // read them as config, and a pair that put rejects is logged and skipped so the rest still
        // load.
        JSONObject serverExtras = new JSONObject();
        for(String key : serverExtras1.keySet()) {
            try {
                serverExtras.put(key, serverExtras1.get(key));
            } catch (JSONException e) {
                logger.logException(e);
            }
        }
        logger.debug("server params:" + serverExtras.toString());
        ConfigObject configObject = ConfigManager.getInstance().fromJson(serverExtras);

        // A value of zero or below turns the check off; with minVersionCode 120, an installed
        // versionCode of 118 fails the load and 120 or above passes.
        long minVersionCode = configObject.getLong("minVersionCode");
        if(minVersionCode > 0) {
            AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(context, context.getPackageName());
            // If the installed version cannot be read, the load fails instead of skipping the
            // check.
            if(versionInfo == null){
                logger.error("Version code is null");
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }

            if(versionInfo.versionCode < minVersionCode) {
                logger.debug("Current version code is less than min version code. " +
                        "Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Stays null when the unit id or providerType is empty or the type is unknown, and the
        // check below turns each of these cases into a load failure.
        AdProvider adProvider = null;

        String adUnitId = configObject.getString( "adUnitId", null);
        logger.debug("AdUnitId: " + adUnitId);
        if(TextUtils.isEmpty(adUnitId)){
            logger.debug(("AdUnitId is null"));
        } else {
            String providerType = configObject.getString("providerType", null);
            logger.debug("ProviderType: " + providerType);
            if (TextUtils.isEmpty(providerType)) {
                logger.debug(("ProviderType is null"));
            } else if ("Admob-Native".equals(providerType)) {
                AdProviderConfig adProviderConfig = new AdProviderConfig(
                        "Admob-Native", "Admob-Native-Mopub", configObject);
                adProvider = new AdmobNativeAdProvider(context, adProviderConfig, adUnitId);
            } else if ("Admob-Banner".equals(providerType)) {
                // The banner size comes from "adSize" and falls back to a medium rectangle when it
                // is absent or malformed.
                AdSize adSize = parseAdSize(configObject);
                if(adSize == null) {
                    adSize = AdSize.MEDIUM_RECTANGLE;
                }

                AdProviderConfig adProviderConfig = new AdProviderConfig(
                        "Admob-Banner", "Admob-Banner-Mopub", configObject);
                adProvider = new AdmobBannerAdProvider(context, adProviderConfig, adUnitId, adSize);
            } else if ("Admob-Interstitial".equals(providerType)){
                AdProviderConfig adProviderConfig = new AdProviderConfig(
                        "Admob-Interstitial", "Admob-Interstitial-Mopub", configObject);
                adProvider = new AdmobInterstitialAdProvider(context, adProviderConfig, adUnitId);
            } else {
                logger.error("Unsupported provider type:" + providerType);
            }
        }

        if(adProvider == null){
            logger.error("Failed to create AdProvider");
            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        // The placement name defaults to "I_MopubMix", and its type is Interstitial whichever
        // provider was built.
        String adPresenterStr = configObject.getString("adPresenterStr", "I_MopubMix");
        AdPlacement adPlacement = new AdPlacement(adPresenterStr, AdPresenterType.Interstitial);
        adPresenter = new AdPresenter(
                context,
                adPlacement,
                new AdSource[]{adProvider});

        String nativeLayoutType = configObject.getString("nativeLayoutType", null);
        // Layout rule: "1" by default, any explicit value other than "0" is copied as is, and "0"
        // asks for a choice from the native media aspect ratio, where a ratio below 1.0 (for
        // example 0.5625) gives "2" and anything else keeps "1".
        String layoutType = "1";
        if(nativeLayoutType != null && adProvider != null){
            if(nativeLayoutType.equals("0")){
                //auto detect from the aspect ratio of the native ad
                if(adProvider instanceof AdmobNativeAdProvider) {
                    // The native ad is read from the provider's field right away; if it or its
                    // media content is null, the layout stays "1".
                    UnifiedNativeAd nativeAd = ((AdmobNativeAdProvider) adProvider).nativeAd;
                    if(nativeAd != null) {
                        if (nativeAd.getMediaContent() != null) {
                            float aspectRatio = nativeAd.getMediaContent().getAspectRatio();
                            if (aspectRatio < 1.0f) {
                                //full screen
                                logger.debug("width > heigth, use fullscreen style");
                                layoutType = "2";
                            } else {
                                //card view
                                logger.debug("width > heigth, use card style");
                            }
                        }
                    }
                }
            } else {
                layoutType = nativeLayoutType;
            }
        }
        // Layout and auto-load are set before load() is called below.
        adPresenter.layoutType = layoutType;
        adPresenter.autoLoad = true;

        // Every presenter event is forwarded to MoPub; all but dismissal are also written to
        // MoPubLog first.
        adListener = new AdListener() {
            @Override
            public void onAdDismissed() {
                listener.onInterstitialDismissed();
            }

            @Override
            public void onAdLoaded(String source) {
                MoPubLog.log(LOAD_SUCCESS);
                listener.onInterstitialLoaded();
            }

            @Override
            public void onAdFailed() {
                MoPubLog.log(LOAD_FAILED);
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdShown() {
                MoPubLog.log(SHOW_SUCCESS);
                listener.onInterstitialShown();
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(CLICKED);
                listener.onInterstitialClicked();
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(CUSTOM, "ad impression");
                listener.onInterstitialImpression();
            }
        };

        // The listener is attached before load() so callbacks raised during loading reach MoPub.
        adPresenter.listener = adListener;
        adPresenter.load(context);

        // Logged after load() is issued, so a result reported synchronously by load() is logged
        // before this entry.
        MoPubLog.log(LOAD_ATTEMPTED);
    }

    /**
     * Parses "width,height": "320, 50" trims to 320x50, and parts after the second are ignored
     * ("300,250,1" gives 300x250). An empty value, a single part such as "320" or a non-numeric
     * part such as "a,b" gives null, and the NumberFormatException from the last case is logged.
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
    public void showInterstitial() {
        // The attempt is logged even when no presenter exists; in that case nothing is shown and
        // no listener callback follows.
        MoPubLog.log(SHOW_ATTEMPTED);

        if (adPresenter != null){
            adPresenter.show(context);
        }
    }

    @Override
    public void onInvalidate() {
        // Only this class's reference is cleared; the presenter is then destroyed with the context
        // saved at load time.
        adListener = null;
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }
    }
}
