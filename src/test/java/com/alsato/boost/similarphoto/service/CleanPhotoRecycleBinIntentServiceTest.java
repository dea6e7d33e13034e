/*
 * Checks that the purge service deletes recycle-bin photos kept too long. Each test seeds real bin
 * files together with matching database rows. It then calls onHandleIntent directly and checks
 * that only the expired photo's file and row are gone, while the recent one remains readable
 * through RecycledPhotoManager.
 */
package com.alsato.boost.similarphoto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.similarphoto.RecycleBinTestSupport;
import com.alsato.boost.similarphoto.db.RecycleBinOpenHelper;
import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanPhotoRecycleBinIntentServiceTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application context;

    @Before
    public void setUp() throws Exception {
        // Drops the database helper singleton before fetching this test's Application, so the
        // helper is created again against the new data directory.
        RecycleBinTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Stages what a clean leaves behind: a 10-byte file at the bin path for the uuid, plus a
     * photo_recycle_bin row holding its source path and deletion time, inserted straight through
     * the helper's database.
     */
    private File recycled(String uuid, long deletedTime) throws Exception {
        File file = RecycleBinTestSupport.writeFile(RecycleBinFiles.getPhotoRecycleBinFile(context, uuid), 10);
        ContentValues values = new ContentValues();
        values.put("source_path", "/sdcard/DCIM/" + uuid + ".jpg");
        values.put("uuid", uuid);
        values.put("deleted_time", deletedTime);
        RecycleBinOpenHelper.create(context).getWritableDatabase().insert("photo_recycle_bin", null, values);
        return file;
    }

    @Test
    public void removesOnlyPhotosPastTheKeepingTime() throws Exception {
        long now = System.currentTimeMillis();
        // One photo deleted eight days ago and one a day ago. The test passes only if the keeping
        // time falls between these two ages.
        File expired = recycled("old", now - 8 * DAY);
        File recent = recycled("new", now - DAY);

        Intent intent = new Intent(context, CleanPhotoRecycleBinIntentService.class);
        CleanPhotoRecycleBinIntentService service =
                Robolectric.buildService(CleanPhotoRecycleBinIntentService.class, intent).create().get();
        // Calling onHandleIntent directly runs the purge on the test thread, so its effects can be
        // checked right after.
        service.onHandleIntent(intent);

        assertFalse(expired.exists());
        assertTrue(recent.exists());
        // No expired rows remain, so the purge removed the row as well as the file.
        assertTrue(new RecycledPhotoManager(context).getExpiredRecycledPhotos().isEmpty());
        List<RecycledPhotoGroup> groups = new RecycledPhotoManager(context).getRecycledPhotoGroups();
        assertEquals(1, groups.size());
        assertEquals("new", groups.get(0).getItems().get(0).uuid);
    }
}
