package com.welvelix.common.track;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;

import java.util.Map;

/**
 * Event sending for screens that name the tracker rather than the registry; every event goes
 * through {@link CallbackRegistry} to the registered handlers. It also opens store pages, with
 * the campaign that led there in the install referrer.
 */
public final class EventTracker {
    private static final ThLogger logger = ThLogger.create(EventTracker.class.getSimpleName());
    private static final EventTracker instance = new EventTracker();
    private static final String STORE_PACKAGE = "com.android.vending";

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public void sendEvent(String eventName, Map<String, String> params) {
        CallbackRegistry.getInstance().sendEvent(eventName, params);
    }

    /**
     * Opens the app's store page. utm_source, utm_medium and utm_campaign, when given, are passed
     * as the install referrer.
     *
     * @param storeAppOnly open the page in the store app only; otherwise in any app store
     */
    public static void openAppInMarket(Context context, String packageName, String source, String medium,
                                       String campaign, boolean storeAppOnly) {
        StringBuilder referrer = new StringBuilder();
        appendReferrer(referrer, "utm_source", source);
        appendReferrer(referrer, "utm_medium", medium);
        appendReferrer(referrer, "utm_campaign", campaign);
        String query = "details?id=" + packageName
                + (referrer.length() == 0 ? "" : "&referrer=" + Uri.encode(referrer.toString()));
        // Without a store app the page opens on the web.
        if (!openMarketUrl(context, "market://" + query, storeAppOnly)) {
            openMarketUrl(context, "https://play.google.com/store/apps/" + query, false);
        }
    }

    private static void appendReferrer(StringBuilder referrer, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (referrer.length() > 0) {
            referrer.append('&');
        }
        referrer.append(key).append('=').append(value);
    }

    /**
     * Opens a store link.
     *
     * @param storeAppOnly open it in the store app only
     * @return false when no app could open it
     */
    public static boolean openMarketUrl(Context context, String url, boolean storeAppOnly) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (storeAppOnly) {
            intent.setPackage(STORE_PACKAGE);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            logger.logWarn("No app to open " + url);
            return false;
        }
    }

    public static final class EventParams {
        private EventParams() {
        }

        public static Map<String, String> withValue(String value) {
            return CallbackRegistry.EventParam.of(value);
        }
    }

    public static final class ParamsBuilder extends CallbackRegistry.EventParams {
        @Override
        public ParamsBuilder add(String key, String value) {
            super.add(key, value);
            return this;
        }
    }
}
