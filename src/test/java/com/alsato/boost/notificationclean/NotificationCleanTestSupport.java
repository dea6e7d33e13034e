package com.alsato.boost.notificationclean;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.alsato.boost.common.receiver.PackageListenerManager;
import com.alsato.boost.notificationclean.business.data.NotificationDbHelper;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric gives every test a new Application and a new data directory, while static fields
 * survive: the notification clean singletons are dropped before each test.
 */
final class NotificationCleanTestSupport {

    static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{NotificationCleanController.class, NotificationCleanManager.class, NotificationDbHelper.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Every test's start adds its package listeners to this process-wide list again: keep one each.
        Set<Class<?>> kinds = new HashSet<>();
        PackageListenerManager.getInstance().listeners.removeIf(listener -> !kinds.add(listener.getClass()));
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
