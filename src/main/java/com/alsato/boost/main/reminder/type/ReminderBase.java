/*
 * Shared logic for the reminder types: subclasses supply the item, the notification id, timestamp
 * storage and, if they choose, the interval. showNotification builds the item, creates the
 * optimization_reminder channel on Android 8 and later, fills a custom RemoteViews layout, posts
 * under the subclass's id and then stores the current time, while shouldRemind compares that
 * stored time with the interval. cancelNotification removes the notification by the same id.
 */
package com.alsato.boost.main.reminder.type;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.main.model.CleanItem;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.welvelix.apphider.R;

/**
 * 优化通知相关类的基类
 */
public abstract class ReminderBase implements Reminder {

    /**
     * Code given by each subclass, matching the number ReminderManager.createReminder maps to it.
     */
    private int type;
    /**
     * Package-private so the subclasses in this package can read it; set to the application
     * context by the constructor.
     */
    Context context;

    public ReminderBase(Context context, int type) {
        this.type = type;

        this.context = context.getApplicationContext();
    }

    /**
     * Returns the item to display, or null to skip posting.
     */
    public abstract CleanItem buildNotification();

    /**
     * Must be distinct per subclass, because the same id is used to post, replace and cancel.
     */
    public abstract int getNotificationId();

    @Override
    public boolean showNotification() {
        boolean shown = false;
        CleanItem cleanItem = buildNotification();
        if (cleanItem != null) {
            int notificationId = getNotificationId();
            // Channels exist from API 26; creating one that already exists leaves it as it is, so
            // this can run on every post. Importance 3 is the default level.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager channelManager = (NotificationManager) context.getApplicationContext()
                        .getSystemService("notification");
                if (channelManager != null) {
                    channelManager.createNotificationChannel(new NotificationChannel("optimization_reminder",
                            context.getString(R.string.ci), 3));
                }
            }
            RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.en);
            Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
            // The item's packageName field holds the page action that MainActivity reads.
            intent.setAction(cleanItem.packageName);
            intent.putExtra("source", "notification");
            // PendingIntent identity includes the action, so each reminder type gets its own
            // PendingIntent despite request code 0, and FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),
                    "optimization_reminder");
            remoteViews.setTextViewText(R.id.vb, cleanItem.title);
            remoteViews.setTextViewText(R.id.t4, cleanItem.content);
            remoteViews.setImageViewResource(R.id.ii, cleanItem.icon);
            remoteViews.setTextViewText(R.id.bk, cleanItem.subText);
            builder.setCustomContentView(remoteViews);
            // The item's priority field carries a drawable id and is used here as the small icon.
            NotificationCompat.Builder iconBuilder = builder.setSmallIcon(cleanItem.priority);
            iconBuilder.setContentIntent(pendingIntent);
            NotificationCompat.Builder timedBuilder = iconBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
            timedBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            timedBuilder.setWhen(System.currentTimeMillis());
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService("notification");
            if (notificationManager != null) {
                // Posting again with the same id replaces any earlier notification of this type.
                notificationManager.notify(notificationId, builder.build());
                shown = true;
            }
        }
        // The time is stored only when a notification was posted, so a skipped or failed attempt
        // does not restart the interval.
        if (shown) {
            setLastRemindTime(System.currentTimeMillis());
        }
        return shown;
    }

    @Override
    public final void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(getNotificationId());
        }
    }

    @Override
    public boolean shouldRemind() {
        long remindInterval = getRemindInterval();
        // A zero or negative interval turns the reminder off entirely.
        if (remindInterval <= 0) {
            return false;
        }

        long current = System.currentTimeMillis();
        long lastRemindTime = getLastRemindTime();
        // The first clause treats a stored time in the future, such as after the clock was moved
        // back, as due. With the two-day interval of 172,800,000 ms, a reminder 86,400,000 ms ago
        // gives false, 172,800,001 ms ago gives true, and the -1 default always passes.
        return (current < lastRemindTime) || (current - lastRemindTime) > remindInterval;

    }

    /**
     * 上一次提醒时间
     *
     * @return 时间戳
     */
    public abstract long getLastRemindTime();

    /**
     * 提醒间隔
     *
     * @return 时间间隔
     */
    protected long getRemindInterval() {
        // Subclasses may override this; AppLockReminder returns four days.
        return 2 * DateUtils.DAY_IN_MILLIS;
    }

}
