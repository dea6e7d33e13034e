/*
 * Two static helpers for the listener service. One copies the package, key, post time, title and
 * text of a status bar notification into a NotificationDetail. The other removes a notification
 * from the bar by its key, and logs a runtime failure instead of throwing it.
 */
package com.alsato.boost.notificationclean.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.model.NotificationDetail;
import com.welvelix.common.ThLogger;

/**
 * Reads what is shown of a status bar notification, and takes one out of the bar.
 */
public final class NotificationListenerHelper {
    private static final ThLogger LOG = ThLogger.forClass(NotificationListenerHelper.class);

    public static NotificationDetail toNotificationDetail(StatusBarNotification sbn) {
        // id is not set here and stays 0; only the fields below are filled.
        NotificationDetail detail = new NotificationDetail();
        detail.packageName = sbn.getPackageName();
        detail.key = sbn.getKey();
        detail.time = sbn.getPostTime();
        Bundle extras = sbn.getNotification().extras;
        // Without extras, title and content stay null; each is also null when its own extra is
        // missing.
        if (extras != null) {
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            detail.title = title == null ? null : title.toString();
            detail.content = text == null ? null : text.toString();
        }
        return detail;
    }

    public static void cancelNotification(NotificationListenerService service, StatusBarNotification sbn) {
        try {
            service.cancelNotification(sbn.getKey());
        } catch (RuntimeException e) {
            // The listener can be unbound between the post and the cancel.
            LOG.logThrowable(e);
        }
    }
}
