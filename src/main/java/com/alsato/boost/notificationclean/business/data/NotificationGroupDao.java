/*
 * Reads and writes notification_app rows. get and getAll map rows through toAppInfo by column
 * position, so both projections must keep package_name, status and user_set in that order.
 * setStatus records a user choice (user_set 1) and overwrites any rule. setDefaultStatus changes
 * only rows with user_set 0 or inserts a new one, so a user's choice survives later defaults.
 */
package com.alsato.boost.notificationclean.business.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.notificationclean.model.NotificationAppInfo;
import com.welvelix.common.ThLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-app rules: whether an app's notifications are cleaned or kept. An app without a rule is
 * cleaned.
 */
public final class NotificationGroupDao {
    private static final ThLogger LOG = ThLogger.forClass(NotificationGroupDao.class);

    private final NotificationDbHelper dbHelper;

    public NotificationGroupDao(Context context) {
        this.dbHelper = NotificationDbHelper.getInstance(context);
    }

    /**
     * Returns null when the app has no rule.
     */
    public final NotificationAppInfo get(String packageName) {
        Cursor cursor = dbHelper.getReadableDatabase().query(NotificationDbHelper.TABLE_NOTIFICATION_APP,
                new String[]{"package_name", "status", "user_set"}, "package_name = ?", new String[]{packageName}, null, null, null);
        try {
            // At most one row can match, since package_name is UNIQUE.
            return cursor.moveToFirst() ? toAppInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public final Map<String, NotificationAppInfo> getAll() {
        Map<String, NotificationAppInfo> rules = new HashMap<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(NotificationDbHelper.TABLE_NOTIFICATION_APP,
                new String[]{"package_name", "status", "user_set"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                NotificationAppInfo info = toAppInfo(cursor);
                rules.put(info.packageName, info);
            }
        } finally {
            cursor.close();
        }
        return rules;
    }

    /**
     * Reads by position: 0 is package_name, 1 is status, 2 is user_set. Any nonzero user_set
     * counts as set by the user.
     */
    private static NotificationAppInfo toAppInfo(Cursor cursor) {
        NotificationAppInfo info = new NotificationAppInfo();
        info.packageName = cursor.getString(0);
        info.status = cursor.getInt(1);
        info.userSet = cursor.getInt(2) != 0;
        return info;
    }

    /**
     * Stores the user's choice for the app, replacing any rule it had.
     */
    public final boolean setStatus(String packageName, int status) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("status", status);
        values.put("user_set", 1);
        // On a conflict, CONFLICT_REPLACE deletes the package's existing row and inserts this one,
        // replacing both the status and the user_set flag. insertWithOnConflict returns -1 on
        // failure, hence the check.
        boolean success = dbHelper.getWritableDatabase().insertWithOnConflict(NotificationDbHelper.TABLE_NOTIFICATION_APP, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
        if (!success) {
            LOG.logError("Fail to set notification clean status of " + packageName);
        }
        return success;
    }

    /**
     * Stores a default rule; a rule the user set is left as it is.
     */
    public final void setDefaultStatus(String packageName, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matches only a default rule, so a user-set row and a missing row both give 0 rows
        // updated.
        int updated = dbHelper.getWritableDatabase().update(NotificationDbHelper.TABLE_NOTIFICATION_APP, values,
                "package_name = ? AND user_set = 0", new String[]{packageName});
        // Zero means there is either no row or a user-set one. The IGNORE insert adds the row in
        // the first case; in the second it does nothing because package_name is UNIQUE.
        if (updated <= 0) {
            values.put("package_name", packageName);
            values.put("user_set", 0);
            dbHelper.getWritableDatabase().insertWithOnConflict(NotificationDbHelper.TABLE_NOTIFICATION_APP, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public final int deleteByPackage(String packageName) {
        // Returns the number of rows removed, which is 0 or 1 given the UNIQUE package_name.
        return dbHelper.getWritableDatabase().delete(NotificationDbHelper.TABLE_NOTIFICATION_APP, "package_name = ?", new String[]{packageName});
    }
}
