/*
 * Stores the toolbar settings in a ConfigProxy named "toolbar": an on/off switch whose default
 * comes from two separate flags, and a style number.
 */
package com.alsato.boost.toolbar;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

public final class ToolbarPrefs {
    private static final ConfigProxy prefs = new ConfigProxy("toolbar");

    // Switch
    public static boolean isEnabled(Context context) {
        // These flags apply only while no explicit value is stored: either one being true makes
        // the toolbar default to on; once setEnabled has written a value, that value wins.
        boolean defaultValue = prefs.getBoolean(context, "notification_toolbar_enabled_by_default", false) ||
                prefs.getBoolean(context, "notification_toolbar_enabled_by_remote", false);
        return prefs.getBoolean(context, "notification_toolbar_enabled", defaultValue);
    }

    public static boolean setEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "notification_toolbar_enabled", enabled);
    }

    public static boolean isEnabledByDefault(Context context) {
        return prefs.putBoolean(context, "notification_toolbar_enabled_by_default", true);
    }

    public static boolean setEnabledByRemote(Context context, boolean enabled) {
        return prefs.putBoolean(context, "notification_toolbar_enabled_by_remote", enabled);
    }

    // Style
    public static int getStyle(Context context) {
        // Style 1 when nothing is stored; ToolbarNotificationHelper treats any value other than 2
        // or 3 as style 1.
        return prefs.getInt(context, "notification_toolbar_style", 1);
    }

    public static boolean setStyle(Context context, int styleValue) {
        return prefs.putInt(context, "notification_toolbar_style", styleValue);
    }
}
