/*
 * Base service whose start command puts a service supplied by the subclass, and then itself, into
 * the foreground under one shared notification id. It then leaves the foreground and stops itself.
 */
package com.alsato.boost.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ForegroundServiceBase extends Service {

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Service service = createTargetService();
        // With no target it stops at once; START_NOT_STICKY means the system won't restart it.
        if (service == null) {
            return START_NOT_STICKY;
        }

        showForegroundNotification(service);

        showForegroundNotification(this);

        // Passing true also removes this service's notification.
        stopForeground(true);

        stopSelf();

        return START_NOT_STICKY;
    }

    protected abstract Service createTargetService();

    private static void showForegroundNotification(Service context) {
        Notification.Builder builder = new Notification.Builder(context);
        // Both calls use the id 180710, with a notification that has nothing set on its builder.
        context.startForeground(180710, builder.build());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

}
