package com.alsato.boost.common;

import android.content.Context;

/**
 * App-wide switches read by the feature screens; the debug switch is the one AppSettings keeps.
 */
public final class AppConfig {

    public static boolean isDebugEnabled(Context context) {
        return AppSettings.isDebugEnabled(context);
    }

    private AppConfig() {
    }
}
