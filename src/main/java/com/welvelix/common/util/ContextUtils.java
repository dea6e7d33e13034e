/*
 * Keeps the application context passed to init so that the display locale can be read later
 * without a context; before init the JVM default locale is used.
 */
package com.welvelix.common.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** The application context and the locale the program shows its texts in. */
public final class ContextUtils {
    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    /**
     * Returns the given context unchanged.
     */
    public static Context wrapContext(Context context) {
        return context;
    }

    public static Locale getLocale() {
        if (appContext == null) {
            return Locale.getDefault();
        }
        // From API 24 the configuration holds a locale list whose first entry is the primary one;
        // older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            return appContext.getResources().getConfiguration().getLocales().get(0);
        }
        return appContext.getResources().getConfiguration().locale;
    }
}
