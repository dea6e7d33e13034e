/*
 * Defines hidden_apps_v1, where a package is not unique and each row carries a rootHidden flag. A
 * fresh install creates the table directly. An upgrade from below version 3 creates it and fills
 * it from the older hidden_apps table inside one transaction.
 */
package com.welvelix.apphider.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.db.VersionedDbHelper;

public final class HiddenAppsMigration extends VersionedDbHelper.Schema {
    private HiddenAppsSchema schemaV1 = new HiddenAppsSchema();

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Has the columns of hidden_apps plus rootHidden, and no UNIQUE constraint on package, so one
     * package can have several hidden activities.
     */
    private static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("hidden_apps_v1").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("package").append(" TEXT NOT NULL, ").append("activity").append(" TEXT NOT NULL, ").append("label").append(" TEXT, ").append("icon").append(" BLOB, ").append("rootHidden").append(" INTEGER, ").append("hiddenTime").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP ");
        sb.append(");");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            try {
                db.beginTransaction();
                createTable(db);
                StringBuilder sb = new StringBuilder();
                // Copies rows with their _id and hiddenTime kept. The old table has no rootHidden
                // column, so the next statement sets it to 1 on every copied row.
                sb.append("INSERT INTO ").append("hidden_apps_v1").append("(").append("_id,package,activity,label,icon,hiddenTime").append(") ").append("SELECT ").append("_id").append(", ").append("package, activity, label, icon, hiddenTime").append(" FROM ").append("hidden_apps");
                db.execSQL(sb.toString());
                db.execSQL("UPDATE hidden_apps_v1 SET rootHidden= 1");
                db.setTransactionSuccessful();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        } else {
            return;
        }
    }
}
