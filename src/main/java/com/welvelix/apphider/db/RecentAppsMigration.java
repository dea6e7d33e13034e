/*
 * Moves recent-apps storage to recent_apps_v1. A fresh install creates the new table directly. An
 * upgrade first lets RecentAppsSchema run its own step, then copies the rows of recent_apps into a
 * newly created recent_apps_v1 inside one transaction.
 */
package com.welvelix.apphider.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.db.VersionedDbHelper;

public final class RecentAppsMigration extends VersionedDbHelper.Schema {
    private RecentAppsSchema recentSchema = new RecentAppsSchema();

    private static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("recent_apps_v1").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("package").append(" TEXT NOT NULL, ").append("activity").append(" TEXT NOT NULL, ").append("actionTime").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP ");
        sb.append(");");
        return sb.toString();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Runs first so that recent_apps exists when upgrading from version 1, before the copy
            // reads from it.
            this.recentSchema.onUpgrade(db, oldVersion, newVersion);
            // Creates recent_apps_v1 without the UNIQUE package rule and copies the old rows over.
            // Any failure is printed, the copy is rolled back and the error is rethrown.
            try {
                db.beginTransaction();
                db.execSQL(createTableSql());
                StringBuilder sb = new StringBuilder();
                // _id and actionTime are carried over, so row identities and the recency order
                // survive the move.
                sb.append("INSERT INTO ").append("recent_apps_v1").append("(").append("_id,package,activity,actionTime").append(") ").append("SELECT ").append("_id").append(", ").append("package, activity, actionTime").append(" FROM ").append("recent_apps");
                db.execSQL(sb.toString());
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }
}
