package com.alsato.boost.similarphoto.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.alsato.boost.ReadOnlyTestProvider;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.AsyncTaskHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs in Robolectric's default (legacy) graphics mode: the photos are written, decoded and scaled
 * in plain Java. Under the native graphics runtime the finder's parallel hashing threads make the
 * runtime's first file-descriptor decode at the same moment, and its lazy one-time setup then runs
 * on one thread with another thread's JNIEnv: the VM aborts ("Class not found") or deadlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSimilarPhotosTaskTest {

    /** The media store: the photos the test wrote, paged by _id as the finder asks. */
    public static final class PhotoStoreProvider extends ReadOnlyTestProvider {
        public static final List<File> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            int sinceId = Integer.parseInt(selectionArgs[0]);
            for (int id = sinceId + 1; id <= photos.size(); id++) {
                cursor.addRow(new Object[]{id, photos.get(id - 1).getAbsolutePath(), 64, 64});
            }
            return cursor;
        }
    }

    /** A gray gradient photo taken at the given time; noise adds a faint pattern, flipped turns it around. */
    public static File writePhoto(String name, String dateTime, boolean noise, boolean flipped) throws Exception {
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
        PhotoStoreProvider.photos.clear();
        File original = writePhoto("IMG_1.jpg", "2024:05:01 10:00:00", false, false);
        File retouched = writePhoto("IMG_2.jpg", "2024:05:01 10:00:05", true, false);
        File other = writePhoto("IMG_3.jpg", "2024:05:01 10:00:10", false, true);
        PhotoStoreProvider.photos.add(original);
        PhotoStoreProvider.photos.add(retouched);
        PhotoStoreProvider.photos.add(other);
        Robolectric.buildContentProvider(PhotoStoreProvider.class).create(MediaStore.AUTHORITY);

        // Started as the main screen's presenter starts it; the result comes back on the main thread.
        final List<PhotoGroup> found = new ArrayList<>();
        final long[] foundSize = {-1};
        ScanSimilarPhotosTask task = new ScanSimilarPhotosTask(RuntimeEnvironment.getApplication());
        task.callback = new ScanSimilarPhotosTask.Callback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onGroupsFound(List<PhotoGroup> groups) {
            }

            @Override
            public void onScanComplete(List<PhotoGroup> groups, long totalSize) {
                found.addAll(groups);
                foundSize[0] = totalSize;
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFinished() {
            }
        };
        AsyncTaskHelper.execute(task);
        task.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, found.size());
        PhotoGroup group = found.get(0);
        HashSet<File> grouped = new HashSet<>();
        for (SimilarPhoto photo : group.photos) {
            grouped.add(photo.file);
        }
        assertEquals(2, grouped.size());
        assertTrue(grouped.contains(original) && grouped.contains(retouched));
        assertEquals(original.length() + retouched.length(), foundSize[0]);

        // The screen checks every photo of a group but its best one: one of the two stays.
        group.selectAll();
        assertEquals(1, group.selectedPhotos.size());
        assertFalse(group.selectedPhotos.contains(group.getBestPhoto()));
    }
}
