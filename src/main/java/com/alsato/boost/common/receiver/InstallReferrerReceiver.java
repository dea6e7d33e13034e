/*
 * Handles the install referrer broadcast: after checking the intent and its action, it URL-decodes
 * the "referrer" extra, reads its utm_source query parameter and stores a non-empty value through
 * AppSettings.setPromotionSource. Each intent that passes both checks is then handed unchanged to
 * the library ReferrerReceiver, whether or not a source was found.
 */
package com.alsato.boost.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsato.boost.common.AppSettings;
import com.welvelix.common.ThLogger;
import com.welvelix.common.track.ReferrerReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final ThLogger logger = ThLogger.forClass(InstallReferrerReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.logDebug("InstallReferrerReceiver received");
        if (intent == null) {
            logger.logDebug("intent is null");
            return;
        }
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            logger.logDebug("action is not com.android.vending.INSTALL_REFERRER: " + intent.getAction());
            return;
        }

        String referrer = intent.getStringExtra("referrer");

        String promotionSource = null;
        if (!TextUtils.isEmpty(referrer)) {
            // The extra can arrive percent-encoded, so it is decoded first;
            // "utm_source%3Dads%26utm_medium%3Dx" becomes "utm_source=ads&utm_medium=x".
            referrer = Uri.decode(referrer);
            logger.logDebug("Referrer:" + referrer);
            // Prefixing a dummy URL lets Uri parse the referrer as a query string, so
            // "utm_source=ads&utm_medium=x" yields "ads" below.
            Uri uri = Uri.parse("http://uri-helper/?" + referrer);
            promotionSource = uri.getQueryParameter("utm_source");
            if (TextUtils.isEmpty(promotionSource)) {
                promotionSource = null;
            }
        }

        logger.logDebug("promotionSource:" + promotionSource);
        if (!TextUtils.isEmpty(promotionSource)) {
            AppSettings.setPromotionSource(context, promotionSource);
        }

        new ReferrerReceiver().onReceive(context, intent);
    }
}
