/*
 * Receives notification-listener lifecycle and posting events from the system and forwards each
 * one to a fixed list of callbacks built in onCreate, which currently holds one cleaning callback.
 * Callbacks see onAttach, then onConnected, then onPosted for each notification, then
 * onDisconnected, and finally onDetach.
 */
package com.alsato.boost.main.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.service.NotificationCleanCallback;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationListenerService extends NotificationListenerService {

    private static final ThLogger LOG = ThLogger.forClass(AppNotificationListenerService.class);

    private List<NotificationListenerCallback> listenCallbacks;

    @Override
    public void onCreate() {
        super.onCreate();
        // The list must exist before any other handler runs, since every handler iterates it
        // without a null check.
        listenCallbacks = new ArrayList<>();
        listenCallbacks.add(new NotificationCleanCallback());
        for (NotificationListenerCallback callback : listenCallbacks) {
            callback.onAttach(this);
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        for (NotificationListenerCallback callback : listenCallbacks) {
            callback.onConnected(this);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        for (NotificationListenerCallback callback : listenCallbacks) {
            callback.onPosted(this, sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        for (NotificationListenerCallback callback : listenCallbacks) {
        }
    }

    @Override
    public void onListenerDisconnected() {
        for (NotificationListenerCallback callback : listenCallbacks) {
            callback.onDisconnected(this);
        }
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        // Callbacks are detached before super.onDestroy() runs, mirroring onCreate, where they are
        // attached after super.onCreate().
        for (NotificationListenerCallback callback : listenCallbacks) {
            callback.onDetach(this);
        }
        super.onDestroy();
    }

}
