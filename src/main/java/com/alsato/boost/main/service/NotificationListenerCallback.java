package com.alsato.boost.main.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * One feature that listens to other apps' notifications through AppNotificationListenerService.
 * The service passes each of its lifecycle events on, in the order it receives them.
 */
public interface NotificationListenerCallback {
    void onAttach(NotificationListenerService service);

    void onConnected(NotificationListenerService service);

    void onPosted(NotificationListenerService service, StatusBarNotification sbn);

    void onDisconnected(NotificationListenerService service);

    void onDetach(NotificationListenerService service);
}
