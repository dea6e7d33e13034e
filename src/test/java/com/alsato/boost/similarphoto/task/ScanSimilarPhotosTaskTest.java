package com.alsato.boost.similarphoto.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alsato.boost.common.utils.ImageUtils;
import com.alsato.boost.common.utils.TaskExecutor;
import com.alsato.boost.similarphoto.RecycleBinTestSupport;
import com.alsato.boost.similarphoto.engine.SimilarPhotosFinder;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.ThLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanSimilarPhotosTaskTest {

    /** The media store: the photos the test wrote, paged by _id as the finder asks. */
    public static final class PhotoStoreProvider extends ContentProvider {
        static final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            int sinceId = Integer.parseInt(selectionArgs[0]);
            for (int id = sinceId + 1; id <= photos.size(); id++) {
                cursor.addRow(new Object[]{id, photos.get(id - 1).getAbsolutePath(), 64, 64});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A gray gradient photo taken at the given time; noise adds a faint pattern, flipped turns it around. */
    private static File writePhoto(String name, String dateTime, boolean noise, boolean flipped) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int value = (x * 4 + (flipped ? 63 - y : y) * 4) / 2;
                if (flipped) {
                    value = 255 - value;
                }
                if (noise && (x * 7 + y * 3) % 11 == 0) {
                    value = Math.min(255, value + 6);
                }
                bitmap.setPixel(x, y, Color.rgb(value, value, value));
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
        exif.saveAttributes();
        return file;
    }

    @Test
    public void scanGroupsTheTwoNearIdenticalPhotosAndKeepsOne() throws Exception {
        RecycleBinTestSupport.reset();
        for (Class<?> type : new Class<?>[]{SimilarPhotosFinder.class, ImageUtils.class, TaskExecutor.class}) {
            ThLogger.registerTag(type, "");
        }
        PhotoStoreProvider.photos.clear();
        File original = writePhoto("IMG_1.jpg", "2024:05:01 10:00:00", false, false);
        File retouched = writePhoto("IMG_2.jpg", "2024:05:01 10:00:05", true, false);
        File other = writePhoto("IMG_3.jpg", "2024:05:01 10:00:10", false, true);
        PhotoStoreProvider.photos.add(original);
        PhotoStoreProvider.photos.add(retouched);
        PhotoStoreProvider.photos.add(other);
        Robolectric.buildContentProvider(PhotoStoreProvider.class).create(MediaStore.AUTHORITY);

        ScanSimilarPhotosTask task = new ScanSimilarPhotosTask(RuntimeEnvironment.getApplication());
        SimilarPhotosFinder.SimilarPhotosResult result = (SimilarPhotosFinder.SimilarPhotosResult) task.runInBackground();

        assertEquals(1, result.groups.size());
        PhotoGroup group = result.groups.get(0);
        HashSet<File> grouped = new HashSet<>();
        for (SimilarPhoto photo : group.photos) {
            grouped.add(photo.file);
        }
        assertEquals(2, grouped.size());
        assertTrue(grouped.contains(original) && grouped.contains(retouched));
        assertEquals(original.length() + retouched.length(), result.totalSize);

        // The screen checks every photo of a group but its best one: one of the two stays.
        group.selectAll();
        assertEquals(1, group.selectedPhotos.size());
        assertFalse(group.selectedPhotos.contains(group.getBestPhoto()));
    }
}
