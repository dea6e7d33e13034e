/*
 * Central store of cleaned notifications and per-app rules: a process-wide singleton over
 * NotificationInfoDao and NotificationGroupDao. Every change to the stored notifications (add,
 * delete, clear, package removal) ends with updateNotification, which reposts or cancels this
 * app's count notification. Content intents are kept in contentIntents, keyed by row id and
 * guarded by synchronizing on the map. openNotification uses a stored intent or falls back to the
 * app's launch intent, then deletes the row.
 */
package com.alsato.boost.notificationclean.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.notificationclean.business.data.NotificationGroupDao;
import com.alsato.boost.notificationclean.business.data.NotificationInfoDao;
import com.alsato.boost.notificationclean.db.NotificationManager2;
import com.alsato.boost.notificationclean.model.NotificationAppInfo;
import com.alsato.boost.notificationclean.model.NotificationDetail;
import com.alsato.boost.notificationclean.model.NotificationItem;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stored notifications and the per-app rules. A cleaned notification's content intent is held
 * in memory only, so one cleaned before the process restarted opens its app instead. While
 * notifications are stored, one notification of this app in the bar tells how many.
 */
public final class NotificationCleanManager {
    private static final ThLogger LOG = ThLogger.create(NotificationCleanManager.class.getSimpleName());

    /**
     * A fixed id, so each update replaces the single count notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 180828;

    private static volatile NotificationCleanManager instance;

    public final Context context;
    private final NotificationInfoDao infoDao;
    private final NotificationGroupDao groupDao;
    /**
     * Keyed by notification_info row id. Entries are removed together with their rows, and none
     * survive a process restart.
     */
    private final Map<Integer, PendingIntent> contentIntents = new HashMap<>();

    public static NotificationCleanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationCleanManager.class) {
                if (instance == null) {
                    instance = new NotificationCleanManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private NotificationCleanManager(Context context) {
        this.context = context;
        this.infoDao = new NotificationInfoDao(context);
        this.groupDao = new NotificationGroupDao(context);
    }

    public final boolean addNotification(NotificationDetail detail, PendingIntent contentIntent) {
        long id = infoDao.insert(detail);
        if (id < 0) {
            return false;
        }
        // The row id becomes the detail's id and the key that openNotification and
        // deleteNotification use later.
        detail.id = (int) id;
        // Without an intent, a later openNotification falls back to the app's launch intent.
        if (contentIntent != null) {
            synchronized (contentIntents) {
                contentIntents.put(detail.id, contentIntent);
            }
        }
        // Called after the insert, so the posted count already includes this notification.
        updateNotification();
        return true;
    }

    /**
     * The caller closes the returned reader.
     */
    public final NotificationManager2 queryNotifications() {
        return new NotificationManager2(infoDao.queryAll());
    }

    public final int getNotificationCount() {
        return infoDao.getCount();
    }

    public final boolean deleteNotification(int id) {
        synchronized (contentIntents) {
            // The intent is dropped even when no row with this id exists.
            contentIntents.remove(id);
        }
        boolean deleted = infoDao.delete(id);
        updateNotification();
        return deleted;
    }

    public final void clearAllNotifications() {
        synchronized (contentIntents) {
            contentIntents.clear();
        }
        infoDao.deleteAll();
        updateNotification();
    }

    /**
     * Opens what the notification would have opened, or its app when that is not known, then
     * removes it from the list. Returns false when neither could be started.
     */
    public final boolean openNotification(int id, String packageName) {
        PendingIntent contentIntent;
        synchronized (contentIntents) {
            contentIntent = contentIntents.get(id);
        }
        boolean opened = false;
        if (contentIntent != null) {
            try {
                // Starts what the original notification would have opened; a cancelled intent
                // falls through to the launch intent below.
                contentIntent.send();
                opened = true;
            } catch (PendingIntent.CanceledException e) {
                LOG.logWarn("Content intent was cancelled, id: " + id);
            }
        }
        if (!opened && packageName != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                // Required because the context is the application context, not an activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
                opened = true;
            }
        }
        // The row is deleted and the count updated whether or not anything opened.
        deleteNotification(id);
        return opened;
    }

    public final void removePackage(String packageName) {
        // Drops the rule as well, so a reinstalled app starts without one and is cleaned.
        groupDao.deleteByPackage(packageName);
        infoDao.deleteByPackage(packageName);
        updateNotification();
    }

    /**
     * Posts the count of stored notifications, or cancels the notification when there are none.
     * Its tap opens their list through MainActivity's deep link.
     */
    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        int count = getNotificationCount();
        // With no stored notifications the count notification is removed rather than showing 0.
        if (count <= 0) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        // Creating a channel that already exists only updates its name, so repeating this on every
        // update keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: it is posted again, silently, with every notification cleaned.
            notificationManager.createNotificationChannel(new NotificationChannel("notification_clean",
                    context.getString(R.string.notification_clean_title), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_jump_feature_page_notification_clean");
        intent.putExtra("source", "notification");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent and
        // refreshes its extras on each update.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_clean")
                .setSmallIcon(R.drawable.e_)
                .setContentTitle(context.getString(R.string.notification_clean_title))
                .setContentText(context.getResources().getQuantityString(R.plurals.notifications_collected, count, count))
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public final void setAppStatus(String packageName, int status) {
        // Stored as a user choice (user_set 1), which later default rules do not overwrite.
        groupDao.setStatus(packageName, status);
    }

    /**
     * The launchable apps other than this one, by name, each with its rule (cleaned when it has
     * none).
     */
    public final List<NotificationItem> getNotificationItems() {
        PackageManager pm = context.getPackageManager();
        // Only apps with a launcher activity are listed.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(launcherIntent, 0);
        Map<String, NotificationAppInfo> rules = groupDao.getAll();
        Set<String> added = new HashSet<>();
        List<NotificationItem> items = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            String packageName = applicationInfo.packageName;
            // Skips this app and any app already added, since an app with several launcher
            // activities resolves more than once.
            if (packageName.equals(context.getPackageName()) || !added.add(packageName)) {
                continue;
            }
            NotificationItem item = new NotificationItem();
            item.packageName = packageName;
            item.appName = String.valueOf(applicationInfo.loadLabel(pm));
            NotificationAppInfo rule = rules.get(packageName);
            // No rule means cleaned, the same default that NotificationCleanHandler applies.
            item.status = rule == null ? NotificationItem.STATUS_CLEAN : rule.status;
            items.add(item);
        }
        Collections.sort(items, new Comparator<NotificationItem>() {
            @Override
            public int compare(NotificationItem item1, NotificationItem item2) {
                // Compares labels case-insensitively, so "alpha" comes before "Beta".
                return item1.appName.compareToIgnoreCase(item2.appName);
            }
        });
        return items;
    }
}
