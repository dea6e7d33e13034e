/*
 * Routes every notification the listener service posts to the handler of the shared notification
 * clean controller. onAttach must run before onPosted, since it fetches the controller that
 * onPosted uses, and onDetach drops it again. onConnected and onDisconnected do nothing here.
 */
package com.alsato.boost.notificationclean.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.main.service.NotificationListenerCallback;
import com.alsato.boost.notificationclean.NotificationCleanController;

/**
 * Hands each posted notification to the notification clean handler.
 */
public class NotificationCleanCallback implements NotificationListenerCallback {
    private NotificationCleanController controller;

    @Override
    public void onAttach(NotificationListenerService service) {
        controller = NotificationCleanController.getInstance(service);
    }

    @Override
    public void onConnected(NotificationListenerService service) {
    }

    @Override
    public void onPosted(NotificationListenerService service, StatusBarNotification sbn) {
        controller.handler.handle(service, sbn);
    }

    @Override
    public void onDisconnected(NotificationListenerService service) {
    }

    @Override
    public void onDetach(NotificationListenerService service) {
        // Releases the controller reference; a later onAttach fetches it again.
        controller = null;
    }
}
