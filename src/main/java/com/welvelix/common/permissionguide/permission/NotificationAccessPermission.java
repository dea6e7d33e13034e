/*
 * Notification access counts as granted when this package is among the enabled notification
 * listener packages; a request opens the system listener settings.
 */
package com.welvelix.common.permissionguide.permission;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification access (the app's notification listener).
 */
public class NotificationAccessPermission extends BasePermission {
    public NotificationAccessPermission(int type) {
        super(type);
    }

    @Override
    public boolean isGranted(Context context) {
        // Checked for the package as a whole, not for a particular listener service.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    @Override
    protected Intent getSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }
}
