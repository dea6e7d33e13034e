/*
 * Stores and queries notification_info rows. insert copies a NotificationDetail's fields into
 * columns and returns the row id, which NotificationCleanManager then uses as the notification's
 * id. queryAll returns an open cursor for NotificationManager2, which reads its columns by name.
 */
package com.alsato.boost.notificationclean.business.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alsato.boost.notificationclean.model.NotificationDetail;
import com.welvelix.common.ThLogger;

/**
 * The stored notifications. The list query groups them by app (apps with the newest notification
 * first) and within an app puts the newest first.
 */
public final class NotificationInfoDao {
    private static final ThLogger LOG = ThLogger.forClass(NotificationInfoDao.class);

    private final NotificationDbHelper dbHelper;

    public NotificationInfoDao(Context context) {
        this.dbHelper = NotificationDbHelper.getInstance(context);
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    public final long insert(NotificationDetail detail) {
        ContentValues values = new ContentValues();
        values.put("package_name", detail.packageName);
        values.put("notification_key", detail.key);
        values.put("title", detail.title);
        values.put("content", detail.content);
        values.put("post_time", detail.time);
        long id = dbHelper.getWritableDatabase().insert(NotificationDbHelper.TABLE_NOTIFICATION_INFO, null, values);
        if (id < 0) {
            LOG.logError("Fail to insert notification of " + detail.packageName);
        }
        return id;
    }

    public final Cursor queryAll() {
        // The subquery finds each app's newest post_time. The outer order sorts apps by that time
        // and breaks ties by package name, so one app's rows stay together. Within an app, rows
        // are newest first, with _id deciding equal times. For example, app A posted at 10 and 50
        // and app B at 30 give A50, A10, B30.
        return dbHelper.getReadableDatabase().rawQuery(
                "SELECT n.* FROM " + NotificationDbHelper.TABLE_NOTIFICATION_INFO + " n JOIN (SELECT package_name, MAX(post_time) AS latest FROM "
                        + NotificationDbHelper.TABLE_NOTIFICATION_INFO + " GROUP BY package_name) g ON n.package_name = g.package_name"
                        + " ORDER BY g.latest DESC, n.package_name, n.post_time DESC, n._id DESC", null);
    }

    public final int getCount() {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + NotificationDbHelper.TABLE_NOTIFICATION_INFO, null);
        try {
            // COUNT(*) without GROUP BY yields one row even on an empty table; the 0 only covers a
            // cursor with no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public final boolean delete(int id) {
        // True only when a row with this id existed and was removed.
        return dbHelper.getWritableDatabase().delete(NotificationDbHelper.TABLE_NOTIFICATION_INFO, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public final int deleteByPackage(String packageName) {
        return dbHelper.getWritableDatabase().delete(NotificationDbHelper.TABLE_NOTIFICATION_INFO, "package_name = ?", new String[]{packageName});
    }

    public final int deleteAll() {
        return dbHelper.getWritableDatabase().delete(NotificationDbHelper.TABLE_NOTIFICATION_INFO, null, null);
    }
}
