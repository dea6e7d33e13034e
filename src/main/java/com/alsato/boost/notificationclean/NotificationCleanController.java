/*
 * Lazily creates one process-wide holder of the notification clean config and handler, using
 * double-checked locking on the application context. The handler is given this same config, so
 * both read the same settings.
 */
package com.alsato.boost.notificationclean;

import android.content.Context;

import com.alsato.boost.notificationclean.business.NotificationCleanConfig;
import com.alsato.boost.notificationclean.business.NotificationCleanHandler;

/**
 * Process-wide entry to notification clean: its settings and the handler that takes posted
 * notifications.
 */
public final class NotificationCleanController {
    private static volatile NotificationCleanController instance;

    public final NotificationCleanConfig config;
    public final NotificationCleanHandler handler;

    public static NotificationCleanController getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationCleanController.class) {
                if (instance == null) {
                    // Uses the application context, so an activity passed in is never kept alive
                    // by the singleton.
                    instance = new NotificationCleanController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private NotificationCleanController(Context context) {
        this.config = new NotificationCleanConfig(context);
        this.handler = new NotificationCleanHandler(context, config);
    }
}
