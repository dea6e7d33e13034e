/*
 * Removes single rows from the photo_recycle_bin table, reaching the database through the open
 * helper that RecycleBinOpenHelper.create builds and the TaskBase constructor receives.
 */
package com.alsato.boost.similarphoto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.task.TaskBase;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.ThLogger;

public class RecycleBinDao extends TaskBase {
    private static final ThLogger log = ThLogger.forClass(RecycleBinDao.class);

    public RecycleBinDao(Context context) {
        super(context, RecycleBinOpenHelper.create(context));
    }

    /**
     * Deletes by primary key only and returns the number of rows removed, so 0 means no row had
     * that id.
     */
    public final int deleteRecord(RecycledPhoto photo) {
        SQLiteDatabase db = this.callback.getWritableDatabase();
        int count = db.delete("photo_recycle_bin", "_id = ?", new String[]{String.valueOf(photo.id)});
        return count;
    }
}
