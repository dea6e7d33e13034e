/*
 * Single SQLiteOpenHelper for notification_clean.db at schema version 1, shared by both DAOs
 * through getInstance on the application context. onCreate creates notification_info, indexed on
 * package_name for per-app deletes and grouping. It also creates notification_app, where
 * package_name is UNIQUE so each app has at most one rule.
 */
package com.alsato.boost.notificationclean.business.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvelix.common.ThLogger;

/**
 * The notification clean database: the notifications taken from the bar (notification_info) and
 * the per-app rules (notification_app).
 */
public final class NotificationDbHelper extends SQLiteOpenHelper {
    private static final ThLogger LOG = ThLogger.create(NotificationDbHelper.class.getSimpleName());

    public static final String TABLE_NOTIFICATION_INFO = "notification_info";
    public static final String TABLE_NOTIFICATION_APP = "notification_app";

    private static volatile NotificationDbHelper instance;

    public static NotificationDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationDbHelper.class) {
                if (instance == null) {
                    instance = new NotificationDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private NotificationDbHelper(Context context) {
        super(context, "notification_clean.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.logDebug("Create notification clean tables");
        // post_time is required because it drives the list order; notification_key, title and
        // content may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL, notification_key TEXT, title TEXT, content TEXT, post_time INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS notificationInfoPackageIndex ON " + TABLE_NOTIFICATION_INFO + " (package_name)");
        // The UNIQUE package_name is what the REPLACE and IGNORE inserts of NotificationGroupDao
        // conflict on. user_set defaults to 0, which marks a default rule rather than a user
        // choice.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION_APP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL UNIQUE, status INTEGER NOT NULL, user_set INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
