/*
 * Runs the recycle bin's move, restore and delete tasks against real files in Robolectric's
 * external storage. Each task runs synchronously through runInBackground. moveToBin is shared by
 * both tests: it cleans one photo from a group of two and returns its bin entry. One test then
 * restores that entry and the other deletes it for good, and each checks the source file, the bin
 * file and the bin rows.
 */
package com.alsato.boost.similarphoto.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.similarphoto.RecycleBinTestSupport;
import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinTasksTest {
    private Application context;
    /**
     * The kept and cleaned files have different lengths, 300 and 200 bytes, so the bin file's
     * length shows which one was moved.
     */
    private File keptFile;
    private File cleanedFile;

    @Before
    public void setUp() throws Exception {
        // Recreates the database singleton for this test's data directory before any task touches
        // the bin.
        RecycleBinTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // writeFile creates the missing parent folders, so the camera folder need not exist
        // beforehand.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        keptFile = RecycleBinTestSupport.writeFile(new File(dcim, "IMG_1.jpg"), 300);
        cleanedFile = RecycleBinTestSupport.writeFile(new File(dcim, "IMG_2.jpg"), 200);
    }

    /** Cleans cleanedFile out of a group of two, as the similar photo screen does. */
    private RecycledPhoto moveToBin() {
        SimilarPhoto kept = new SimilarPhoto(keptFile);
        SimilarPhoto cleaned = new SimilarPhoto(cleanedFile);
        PhotoGroup group = new PhotoGroup("1");
        group.addPhoto(kept);
        group.addPhoto(cleaned);
        // Wrapped in an ArrayList so the task receives a modifiable list and not the fixed-size
        // singleton list.
        List<PhotoGroup> groups = new ArrayList<>(Collections.singletonList(group));

        // Only the cleaned photo is in the selection, so the kept photo must stay where it is.
        MoveToRecycleBinTask task = new MoveToRecycleBinTask(context, groups, Collections.singleton(cleaned));
        // runInBackground is called directly, so the move completes on the test thread before the
        // bin is read.
        task.runInBackground();

        List<RecycledPhotoGroup> binGroups = new RecycledPhotoManager(context).getRecycledPhotoGroups();
        // A single bin group holding a single item shows that only the selected photo was moved.
        assertEquals(1, binGroups.size());
        assertEquals(1, binGroups.get(0).getItems().size());
        return binGroups.get(0).getItems().get(0);
    }

    @Test
    public void cleanMovesFileIntoBinAndRestorePutsItBack() {
        RecycledPhoto recycled = moveToBin();
        assertFalse(cleanedFile.exists());
        assertTrue(keptFile.exists());
        // The saved source path is the photo's absolute path, which is where restore puts the file
        // back.
        assertEquals(cleanedFile.getAbsolutePath(), recycled.sourcePath);
        File binFile = RecycleBinFiles.getPhotoRecycleBinFile(context, recycled.uuid);
        // 200 bytes matches the cleaned file, so its content is now stored in the bin under the
        // new uuid.
        assertEquals(200, binFile.length());

        // The restore gets its own modifiable copy of the one-element set.
        new RestoreRecycledPhotosTask(context, new HashSet<>(Collections.singleton(recycled))).runInBackground();

        assertTrue(cleanedFile.exists());
        assertEquals(200, cleanedFile.length());
        assertFalse(binFile.exists());
        // Restoring removes the bin row as well as moving the file.
        assertTrue(new RecycledPhotoManager(context).getRecycledPhotoGroups().isEmpty());
    }

    @Test
    public void deleteRemovesFileAndRowForGood() {
        RecycledPhoto recycled = moveToBin();
        File binFile = RecycleBinFiles.getPhotoRecycleBinFile(context, recycled.uuid);

        new DeleteRecycledPhotosTask(context, new HashSet<>(Collections.singleton(recycled))).runInBackground();

        assertFalse(binFile.exists());
        // Deleting never puts the file back at its source path.
        assertFalse(cleanedFile.exists());
        assertTrue(new RecycledPhotoManager(context).getRecycledPhotoGroups().isEmpty());
        // This fails if list() returns null, so the bin folder must still exist, and it must be
        // empty.
        assertArrayEquals(new String[0], RecycleBinFiles.getPhotoRecycleBinDir(context).list());
    }
}
