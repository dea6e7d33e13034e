package com.alsato.boost.notificationclean.business;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

/**
 * Settings of notification clean, kept in the "notification_clean" config store, and the apps
 * whose notifications are kept by default.
 */
public final class NotificationCleanConfig {
    /**
     * Calls, messages and alarms stay in the bar unless the user chooses otherwise.
     */
    static final String[] DEFAULT_KEPT_PACKAGES = new String[]{
            "com.android.phone",
            "com.android.dialer",
            "com.google.android.dialer",
            "com.android.server.telecom",
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.android.deskclock",
            "com.google.android.deskclock",
            "com.android.systemui"
    };

    public static String[] getDefaultKeptPackages() {
        return DEFAULT_KEPT_PACKAGES.clone();
    }

    private static final ConfigProxy settings = new ConfigProxy("notification_clean");

    public final Context context;

    public NotificationCleanConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public final boolean isEnabled() {
        return settings.getBoolean(context, "notification_clean_enabled", false);
    }

    public final boolean setEnabled(boolean enabled) {
        return settings.putBoolean(context, "notification_clean_enabled", enabled);
    }

    public final boolean isDebugEnabled() {
        return settings.getBoolean(context, "debug_enabled", false);
    }

    public final boolean setDebugEnabled(boolean enabled) {
        return settings.putBoolean(context, "debug_enabled", enabled);
    }

    /**
     * Returns -1 when the config was never synced.
     */
    public final long getLastSyncConfigTime() {
        return settings.getLong(context, "last_sync_config_time", -1L);
    }

    public final boolean setLastSyncConfigTime(long time) {
        return settings.putLong(context, "last_sync_config_time", time);
    }
}
