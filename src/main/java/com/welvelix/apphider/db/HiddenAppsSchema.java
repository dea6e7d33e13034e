/*
 * Creates the older hidden_apps table, in which each package may appear only once. Its upgrade
 * step does nothing. HiddenAppsMigration reads this table when it copies rows into hidden_apps_v1.
 */
package com.welvelix.apphider.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.db.VersionedDbHelper;

public final class HiddenAppsSchema extends VersionedDbHelper.Schema {
    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("hidden_apps").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("package").append(" TEXT NOT NULL UNIQUE, ").append("activity").append(" TEXT NOT NULL, ").append("label").append(" TEXT, ").append("icon").append(" BLOB, ").append("hiddenTime").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP ");
        sb.append(");");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
