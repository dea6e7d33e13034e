/*
 * Reads and deletes entries of the "photo_recycle_bin" table through RecycleBinDao's database. One
 * query buckets the last seven days of deletions by day, and another lists older, expired entries.
 * Deleting an entry removes its stored file first and its database row second. Both queries wrap
 * the raw cursor in RecycledPhotoCursor and close it in a finally block.
 */
package com.alsato.boost.similarphoto.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsato.boost.common.MediaScannerHelper;
import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.similarphoto.db.RecycleBinDao;
import com.alsato.boost.similarphoto.db.RecycledPhotoCursor;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecycledPhotoManager {

    public final static ThLogger LOG = ThLogger.forClass(RecycledPhotoManager.class);

    /**
     * The DAO is built from the application context, and its callback supplies the database that
     * both queries read.
     */
    public RecycleBinDao recycleBinDao;
    public Context context;

    public RecycledPhotoManager(Context context) {
        // Keeping only the application context means a passed Activity is not retained by this
        // manager.
        this.context = context.getApplicationContext();
        this.recycleBinDao = new RecycleBinDao(this.context);
    }

    /**
     * Returns photos deleted in last a week
     * <p>
     * Get all deleted photos in last week and distributes them into 7 groups
     * by the distance of each deleted photo to the current date
     *
     * @return list of photo groups, each group contains several photos
     */
    public final List<RecycledPhotoGroup> getRecycledPhotoGroups() {
        long currentTime = System.currentTimeMillis();

        SparseArray<List<RecycledPhoto>> photoArray = new SparseArray<>();

        RecycledPhotoCursor cursor = null;
        try {
            long queryTime = System.currentTimeMillis();
            SQLiteDatabase db = recycleBinDao.callback.getReadableDatabase();
            // The window is [queryTime - 7 days, queryTime) in milliseconds, where 7 * 24 * 60 *
            // 60 * 1000L = 604800000. The long suffix keeps the product out of int overflow.
            Cursor rawCursor = db.query("photo_recycle_bin", null, "deleted_time >= ? AND deleted_time < ?",
                    new String[]{String.valueOf(queryTime - 7 * 24 * 60 * 60 * 1000L), String.valueOf(queryTime)},
                    null, null, null);
            cursor = new RecycledPhotoCursor(rawCursor);
            if (cursor.moveToFirst()) {
                do {
                    RecycledPhoto photo = cursor.toRecycledPhoto();
                    long deleteTime = photo.deletedTime;
                    // Subtracts the number of whole days elapsed from 7. Deleted 2 hours ago gives
                    // 7, 30 hours ago gives 6, and 6.5 days ago gives 1. Values of 0 or less,
                    // meaning seven or more full days, are dropped by the check below.
                    int dayIndex = 7 - (int) ((currentTime - deleteTime) / (1000 * 60 * 60 * 24));
                    if (dayIndex <= 0) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so the
                        // loop still advances to the next row.
                        continue;
                    }

                    List<RecycledPhoto> photos = photoArray.get(dayIndex);
                    if (photos == null) {
                        photos = new ArrayList<>();
                        photoArray.put(dayIndex, photos);
                    }

                    photos.add(photo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<RecycledPhotoGroup> recycledPhotoGroups = new ArrayList<>();
        // Groups come out in ascending day index, oldest day first, and days with no photos are
        // left out.
        for (int i = 1; i <= 7; i++) {
            List<RecycledPhoto> photos = photoArray.get(i);
            if (CollectionUtils.isNullOrEmpty(photos)) {
                continue;
            }

            RecycledPhotoGroup group = new RecycledPhotoGroup(i, photos);
            recycledPhotoGroups.add(group);
        }

        return recycledPhotoGroups;
    }

    public final boolean deleteRecycledPhoto(RecycledPhoto photo) {
        // 1. delete recycled image
        File bucketFile = RecycleBinFiles.getPhotoRecycleBinFile(this.context, photo.uuid);
        // A missing file is not treated as an error and goes straight to removing the record. A
        // failed delete returns false and keeps the database row, so the entry stays listed.
        if (bucketFile.exists()) {
            boolean success = bucketFile.delete();
            if (success) {
                MediaScannerHelper.scanFiles(context, bucketFile.getAbsolutePath());
                LOG.logDebug("Recycled photo file delete succeed");
            } else {
                LOG.logError("Recycled photo file delete failed");
                return false;
            }
        }

        // 2. delete recycled photo from database
        return deleteRecycledPhotoRecord(photo);
    }

    public final boolean deleteRecycledPhotoRecord(RecycledPhoto photo) {
        // delete recycled image record
        boolean success;
        int count = recycleBinDao.deleteRecord(photo);
        // Success means at least one row was removed. A count of 0 is logged as a failure together
        // with the uuid and source path.
        if (count <= 0) {
            success = false;
        } else {
            success = true;
        }

        if (success) {
            LOG.logDebug("Recycled photo record delete from db succeed");
        } else {
            LOG.logError("Recycled photo record delete from db failed, uuid: " + photo.uuid + ", sourcePath: " + photo.sourcePath);
        }
        return success;
    }

    /**
     * photos which are deleted a week before should return
     *
     * @return a list of expired recycled photos in photo recycle bin
     */
    public final List<RecycledPhoto> getExpiredRecycledPhotos() {
        List<RecycledPhoto> recycledPhotos = new ArrayList<>();

        RecycledPhotoCursor cursor = null;
        try {
            // Selects entries deleted strictly before now minus seven days. This complements the
            // window in getRecycledPhotoGroups, which includes that boundary.
            long expiredBefore = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
            Cursor rawCursor = recycleBinDao.callback.getReadableDatabase()
                    .query("photo_recycle_bin", null, "deleted_time < ?", new String[]{String.valueOf(expiredBefore)},
                            null, null, null);
            cursor = new RecycledPhotoCursor(rawCursor);
            if (cursor.moveToFirst()) {
                do {
                    recycledPhotos.add(cursor.toRecycledPhoto());
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recycledPhotos;
    }
}
