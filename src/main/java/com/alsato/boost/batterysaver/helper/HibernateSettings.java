/*
 * Static accessors for hibernation settings, kept in their own SharedPreferences file: one flag
 * for whether the float window is used.
 */
package com.alsato.boost.batterysaver.helper;

import android.content.Context;

/**
 * Settings of hibernation.
 */
public final class HibernateSettings {
    private static final String PREFS_NAME = "hibernate_settings";
    private static final String KEY_FLOAT_WINDOW_ENABLED = "float_window_enabled";

    private HibernateSettings() {
    }

    /**
     * Whether the float window shows the progress of hibernation; on by default.
     */
    public static boolean isFloatWindowEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FLOAT_WINDOW_ENABLED, true);
    }

    public static void setFloatWindowEnabled(Context context, boolean enabled) {
        // apply writes to disk in the background, but isFloatWindowEnabled sees the new value at
        // once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FLOAT_WINDOW_ENABLED, enabled).apply();
    }
}
