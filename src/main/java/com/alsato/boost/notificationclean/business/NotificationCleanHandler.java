/*
 * Filters posted notifications for notification clean. shouldClean checks, in order, the feature
 * switch, that another app posted the notification, that it is clearable, and the app's rule in
 * NotificationGroupDao. handle then converts the notification, stores it through
 * NotificationCleanManager, and cancels it from the bar only after the store succeeded.
 */
package com.alsato.boost.notificationclean.business;

import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.business.data.NotificationGroupDao;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;
import com.alsato.boost.notificationclean.model.NotificationAppInfo;
import com.alsato.boost.notificationclean.model.NotificationDetail;
import com.alsato.boost.notificationclean.model.NotificationItem;
import com.alsato.boost.notificationclean.service.NotificationListenerHelper;
import com.welvelix.common.ThLogger;

/**
 * Decides for each posted notification whether it is cleaned: taken out of the bar and stored.
 */
public final class NotificationCleanHandler {
    private static final ThLogger LOG = ThLogger.forClass(NotificationCleanHandler.class);

    private final Context context;
    private final NotificationCleanConfig config;
    private final NotificationGroupDao groupDao;

    public NotificationCleanHandler(Context context, NotificationCleanConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.groupDao = new NotificationGroupDao(this.context);
    }

    /**
     * Cleaned: the feature is on, the notification is another app's and can be dismissed, and the
     * app is not kept out.
     */
    public final boolean shouldClean(StatusBarNotification sbn) {
        if (!config.isEnabled()) {
            return false;
        }
        // This app's own notifications, including the count that NotificationCleanManager posts,
        // are never cleaned; otherwise each cleaned count notification would be stored and posted
        // again.
        if (context.getPackageName().equals(sbn.getPackageName())) {
            return false;
        }
        if (!sbn.isClearable()) {
            return false;
        }
        NotificationAppInfo rule = groupDao.get(sbn.getPackageName());
        // An app without a rule is cleaned; a rule with any status other than STATUS_CLEAN keeps
        // its notifications.
        return rule == null || rule.status == NotificationItem.STATUS_CLEAN;
    }

    /**
     * Returns true if the notification was cleaned.
     */
    public final boolean handle(NotificationListenerService service, StatusBarNotification sbn) {
        if (!shouldClean(sbn)) {
            return false;
        }
        NotificationDetail detail = NotificationListenerHelper.toNotificationDetail(sbn);
        // When storing fails the notification stays in the bar, so it is not lost.
        if (!NotificationCleanManager.getInstance(context).addNotification(detail, sbn.getNotification().contentIntent)) {
            return false;
        }
        NotificationListenerHelper.cancelNotification(service, sbn);
        LOG.logDebug("Cleaned notification of " + sbn.getPackageName());
        return true;
    }
}
