package com.welvelix.common.callback;

import android.database.sqlite.SQLiteDatabase;

/**
 * The database a task works on, as TaskBase holds it.
 */
public interface TaskCallback {
    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();
}
