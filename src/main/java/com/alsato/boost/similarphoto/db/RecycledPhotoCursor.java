/*
 * Wraps a query cursor and turns its current row into a RecycledPhoto, looking up the column
 * positions once in the constructor so that each row read uses the stored indexes.
 */
package com.alsato.boost.similarphoto.db;

import android.database.Cursor;

import com.alsato.boost.similarphoto.model.RecycledPhoto;

public final class RecycledPhotoCursor extends com.welvelix.common.db.CursorHolder<RecycledPhoto> {
    private int sourcePathColumn;
    private int uuidColumn;
    private int deletedTimeColumn;

    public RecycledPhotoCursor(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a column the query did not select, so the query must
        // include source_path, uuid and deleted_time for the getters below to read real values.
        this.sourcePathColumn = cursor.getColumnIndex("source_path");
        this.uuidColumn = cursor.getColumnIndex("uuid");
        this.deletedTimeColumn = cursor.getColumnIndex("deleted_time");
    }

    /**
     * Reads whichever row the cursor currently points at, so the caller positions the cursor
     * first; the id comes from the inherited getId.
     */
    public final RecycledPhoto toRecycledPhoto() {
        RecycledPhoto recycledPhoto = new RecycledPhoto();
        recycledPhoto.id = this.getId();
        recycledPhoto.sourcePath = this.getSourcePath();
        recycledPhoto.uuid = this.getUuid();
        recycledPhoto.deletedTime = this.getDeletedTime();
        return recycledPhoto;
    }

    private String getSourcePath() {
        String sourcePath = super.cursor.getString(this.sourcePathColumn);
        return sourcePath;
    }

    private String getUuid() {
        String uuid = super.cursor.getString(this.uuidColumn);
        return uuid;
    }

    private long getDeletedTime() {
        long deletedTime = super.cursor.getLong(this.deletedTimeColumn);
        return deletedTime;
    }
}
