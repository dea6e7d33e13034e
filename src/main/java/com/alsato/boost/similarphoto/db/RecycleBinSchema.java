/*
 * Defines the recycle bin table, with one row per photo moved into the bin, keyed by an
 * autoincrement id with a unique source path and uuid.
 */
package com.alsato.boost.similarphoto.db;

import android.database.sqlite.SQLiteDatabase;

public final class RecycleBinSchema extends com.welvelix.common.db.VersionedDbHelper.Schema {
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraints make an insert of a second row with the same source path or uuid
        // fail, and SQLiteDatabase.insert then returns -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `photo_recycle_bin` (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_path TEXT NOT NULL UNIQUE, uuid TEXT NOT NULL UNIQUE, deleted_time INTEGER NOT NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS photoRecycleBinUUIDIndex ON photo_recycle_bin (uuid);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
