package com.welvelix.common.callback;

import android.database.sqlite.SQLiteDatabase;

/**
 * The database a task works on; an SQLiteOpenHelper that implements it serves as one.
 */
public interface TaskCallback {
    SQLiteDatabase getWritableDatabase();
}
