/*
 * Wraps a notification_info cursor for the stored-notification list. The constructor resolves each
 * column index once by name, and each getter reads the cursor's current row. getNotificationDetail
 * builds a NotificationDetail from all six columns. Because columns are looked up by name, the
 * wrapper works on the joined n.* rows of NotificationInfoDao.queryAll.
 */
package com.alsato.boost.notificationclean.db;

import android.database.Cursor;

import com.alsato.boost.notificationclean.model.NotificationDetail;

/**
 * Reads the stored notifications row by row from a notification_info cursor. The caller moves it
 * to a row before reading, and closes it when done.
 */
public final class NotificationManager2 {
    private final Cursor cursor;
    private final int idColumn;
    private final int packageNameColumn;
    private final int keyColumn;
    private final int titleColumn;
    private final int contentColumn;
    private final int timeColumn;

    public NotificationManager2(Cursor cursor) {
        this.cursor = cursor;
        // getColumnIndex gives -1 for a column the cursor lacks, so the cursor must carry all six
        // names.
        this.idColumn = cursor.getColumnIndex("_id");
        this.packageNameColumn = cursor.getColumnIndex("package_name");
        this.keyColumn = cursor.getColumnIndex("notification_key");
        this.titleColumn = cursor.getColumnIndex("title");
        this.contentColumn = cursor.getColumnIndex("content");
        this.timeColumn = cursor.getColumnIndex("post_time");
    }

    public final boolean moveToPosition(int position) {
        return cursor.moveToPosition(position);
    }

    public final int getCount() {
        return cursor.getCount();
    }

    public final int getNotificationId() {
        return cursor.getInt(idColumn);
    }

    public final String getPackageName() {
        return cursor.getString(packageNameColumn);
    }

    public final String getKey() {
        return cursor.getString(keyColumn);
    }

    public final NotificationDetail getNotificationDetail() {
        NotificationDetail detail = new NotificationDetail();
        // The id is the row's _id, the same key NotificationCleanManager uses for content intents,
        // opening and deletes.
        detail.id = getNotificationId();
        detail.packageName = getPackageName();
        detail.key = getKey();
        detail.title = cursor.getString(titleColumn);
        detail.content = cursor.getString(contentColumn);
        detail.time = cursor.getLong(timeColumn);
        return detail;
    }

    public final void close() {
        cursor.close();
    }
}
