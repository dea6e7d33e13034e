// Stand-in for MoPub SDK 5.x (com.mopub.common.logging.MoPubLog): writes to the app log.
package com.mopub.common.logging;

import android.util.Log;

public final class MoPubLog {
    private MoPubLog() {
    }

    public static void log(AdLogEvent event, Object... args) {
        StringBuilder message = new StringBuilder(event.name());
        for (Object arg : args) {
            message.append(' ').append(arg);
        }
        Log.d("MoPub", message.toString());
    }

    public enum AdLogEvent {
        LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, SHOW_ATTEMPTED, SHOW_SUCCESS, CLICKED, CUSTOM
    }
}
