/*
 * Turns the referrer extra of a received intent into one install_referrer event, sent through
 * CallbackRegistry with the referrer as its only value parameter.
 */
package com.welvelix.common.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;

/**
 * Takes the install-referrer broadcast the app forwards and records the referrer as an event.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    private static final ThLogger logger = ThLogger.create(ReferrerReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        logger.logDebug("onReceive, referrer: " + referrer);
        // A null intent, a missing extra or an empty string all stop here, and no event is sent.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        CallbackRegistry.getInstance().sendEvent("install_referrer", CallbackRegistry.EventParam.of(referrer));
    }
}
