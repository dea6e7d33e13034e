package com.welvelix.common.db;

import android.database.Cursor;

/**
 * Wraps a query's cursor so a subclass can read its rows as objects of type T. The cursor must
 * hold the _id column.
 */
public abstract class CursorHolder<T> {
    protected Cursor cursor;
    private final int idColumn;

    public CursorHolder(Cursor cursor) {
        this.cursor = cursor;
        this.idColumn = cursor.getColumnIndex("_id");
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public long getId() {
        return cursor.getLong(idColumn);
    }

    public void close() {
        cursor.close();
    }
}
