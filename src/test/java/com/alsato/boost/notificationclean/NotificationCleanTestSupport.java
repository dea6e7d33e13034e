package com.alsato.boost.notificationclean;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.notificationclean.business.data.NotificationDbHelper;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;

import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.notificationclean.business.NotificationCleanConfig;
import com.alsato.boost.notificationclean.business.NotificationCleanHandler;
import com.alsato.boost.notificationclean.business.data.NotificationGroupDao;
import com.alsato.boost.notificationclean.business.data.NotificationInfoDao;
import com.alsato.boost.notificationclean.service.NotificationListenerHelper;
import com.welvelix.common.ThLogger;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new Application and a new data directory, while static fields
 * survive: the notification clean singletons are dropped before each test.
 */
final class NotificationCleanTestSupport {

    /**
     * ThLogger.forClass gives null for a class whose tag MainApplication has not registered; the
     * tests run without MainApplication, so they register empty tags.
     */
    static void registerLogTags(Class<?>... classes) {
        for (Class<?> type : classes) {
            ThLogger.registerTag(type, "");
        }
    }

    static void resetSingletons() throws Exception {
        registerLogTags(NotificationDbHelper.class, NotificationInfoDao.class, NotificationGroupDao.class,
                NotificationCleanHandler.class, NotificationCleanConfig.class, NotificationListenerHelper.class,
                AppNotificationListenerService.class);
        for (Class<?> type : new Class<?>[]{NotificationCleanController.class, NotificationCleanManager.class, NotificationDbHelper.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static StatusBarNotification notification(Context context, String packageName, int id, String title, String text) {
        Notification notification = new Notification.Builder(context, "default")
                .setContentTitle(title)
                .setContentText(text)
                .build();
        return new StatusBarNotification(packageName, packageName, id, null, 10123, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis() + id);
    }

    private NotificationCleanTestSupport() {
    }
}
