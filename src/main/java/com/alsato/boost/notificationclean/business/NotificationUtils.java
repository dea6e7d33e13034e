package com.alsato.boost.notificationclean.business;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.alsato.boost.notificationclean.NotificationCleanController;

/**
 * Static access to the notification clean settings and state.
 */
public final class NotificationUtils {

    public static boolean isNotificationCleanEnabled(Context context) {
        return NotificationCleanController.getInstance(context).config.isEnabled();
    }

    public static void setNotificationCleanEnabled(Context context, boolean enabled) {
        NotificationCleanController.getInstance(context).config.setEnabled(enabled);
    }

    /**
     * True when this app holds notification access.
     */
    public static boolean isNotificationAccessGranted(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * True when notifications are being cleaned: access is granted and the feature is on.
     */
    public static boolean isListenerEnabled(Context context) {
        return isNotificationAccessGranted(context) && isNotificationCleanEnabled(context);
    }

    public static boolean isDebugEnabled(Context context) {
        return NotificationCleanController.getInstance(context).config.isDebugEnabled();
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        NotificationCleanController.getInstance(context).config.setDebugEnabled(enabled);
    }

    public static long getLastSyncConfigTime(Context context) {
        return NotificationCleanController.getInstance(context).config.getLastSyncConfigTime();
    }

    public static void setLastSyncConfigTime(Context context, long time) {
        NotificationCleanController.getInstance(context).config.setLastSyncConfigTime(time);
    }

    /**
     * The key of the list's header row, which has no notification id of its own.
     */
    public static String getHeaderKey(Context context) {
        return context.getPackageName() + ".notification_clean_header";
    }
}
