/*
 * Keeps one lazily created helper for the recycle bin database at version 1, and registers its
 * single schema with the VersionedDbHelper base.
 */
package com.alsato.boost.similarphoto.db;

import android.content.Context;

import com.welvelix.common.callback.TaskCallback;
import com.welvelix.common.db.VersionedDbHelper;

/**
 * The recycle bin database, one per process. It holds the photo_recycle_bin table of
 * RecycleBinSchema.
 */
public final class RecycleBinOpenHelper extends VersionedDbHelper implements TaskCallback {
    private static final String DB_NAME = "photo_recycle_bin.db";
    private static final int DB_VERSION = 1;

    private static volatile RecycleBinOpenHelper instance;

    public static RecycleBinOpenHelper create(Context context) {
        // Double-checked locking on the volatile field builds the helper only once even if threads
        // race. The application context is kept, so the singleton holds no activity.
        if (instance == null) {
            synchronized (RecycleBinOpenHelper.class) {
                if (instance == null) {
                    instance = new RecycleBinOpenHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RecycleBinOpenHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    public void registerSchemas() {
        addSchema(new RecycleBinSchema());
    }
}
