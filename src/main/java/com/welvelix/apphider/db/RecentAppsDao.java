/*
 * Records which package/activity pairs were opened recently in recent_apps_v1 and caps the table
 * at 20 rows. A pair that already exists only gets its actionTime refreshed. A new pair is
 * inserted after the oldest rows are trimmed once the cap is reached. The table comes from the
 * shared helper that the constructor creates.
 */
package com.welvelix.apphider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.ThLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RecentAppsDao {
    private static final ThLogger logger = ThLogger.create("RecentAppsDao");

    private AppDatabaseManager dbHelper;

    public RecentAppsDao(Context context) {
        this.dbHelper = new AppDatabaseManager(context, "apphider.db");
    }

    public static boolean insertRecentApp(String packageName, String activityName) {
        String selection;
        SQLiteDatabase db = AppDatabaseManager.instance.getWritableDatabase();
        String[] selectionArgs = new String[]{packageName, activityName};
        selection = "package=? AND activity=?";
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("activity", activityName);
        // The fixed-width "yyyy-MM-dd HH:mm:ss" text sorts in time order as a string, so the ORDER
        // BY and the <= comparison below work on it.
        values.put("actionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        // When the pair already exists, refreshing its time is enough and the row count does not
        // change.
        if (db.update("recent_apps_v1", values, selection, selectionArgs) > 0) {
            return true;
        }
        boolean success = false;
        db.beginTransaction();
        // Fetches at most the 20 newest rows. The last of them is the oldest row kept.
        Cursor cursor = db.query("recent_apps_v1",
                new String[]{
                        "_id", "actionTime"
                },
                null, null, null, null, "actionTime DESC", Integer.toString(20));
        try {
            long id;
            // Keep at most 20 recent apps: drop the oldest ones when the limit is reached
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    int totalCount = cursor.getCount();
                    // Example: with exactly 20 rows, the time T of the 20th newest is read and
                    // every row at or before T is deleted, including ties, which leaves room for
                    // the insert. With fewer rows nothing is removed.
                    if (totalCount == 20) {
                        String time = cursor.getString(cursor.getColumnIndexOrThrow("actionTime"));
                        selectionArgs = new String[1];
                        selectionArgs[0] = time;
                        db.delete("recent_apps_v1", "actionTime<=?", selectionArgs);
                    }
                }
            }
            id = db.insert("recent_apps_v1", null, values);
            // insert returns -1 on failure. Returning before setTransactionSuccessful makes
            // endTransaction roll back the trim.
            if (id <= 0) {
                return success;
            }
            success = true;
            db.setTransactionSuccessful();
            return true;
        } catch (IllegalArgumentException e) {
            logger.logErrorWithTrace("insert recent app failed", e);
        } finally {
            cursor.close();
            db.endTransaction();
        }
        return success;
    }

    /**
     * True when a matching row was removed.
     */
    public static boolean deleteRecentApp(String packageName, String activityName) {
        return AppDatabaseManager.instance.getWritableDatabase().delete("recent_apps_v1",
                "package=? AND activity=?", new String[]{packageName, activityName}) > 0;
    }
}
