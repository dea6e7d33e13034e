/*
 * Creates the older recent_apps table, where each package appears once. Its upgrade walks the
 * versions one at a time and creates the table on the step to version 2, all inside a single
 * transaction.
 */
package com.welvelix.apphider.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvelix.common.db.VersionedDbHelper;

public final class RecentAppsSchema extends VersionedDbHelper.Schema {
    private static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("recent_apps").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("package").append(" TEXT NOT NULL UNIQUE, ").append("activity").append(" TEXT NOT NULL, ").append("actionTime").append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP ");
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
            boolean result = true;
            db.beginTransaction();
            int version = oldVersion;
            // Example: oldVersion 1 and newVersion 3 visit versions 2 and 3, and only 2 does any
            // work. Going from 2 to 3 does nothing. A failed step stops the loop.
            while (version < newVersion && result) {
                version++;
                if (version == 2) {
                    result = tryCreateTable(db);
                }
            }
            // On failure the transaction ends without being marked successful, so it rolls back
            // and no exception reaches the caller.
            if (result) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    /**
     * Any SQL error, such as the table already existing, turns into false.
     */
    private static boolean tryCreateTable(SQLiteDatabase db) {
        try {
            db.execSQL(createTableSql());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
