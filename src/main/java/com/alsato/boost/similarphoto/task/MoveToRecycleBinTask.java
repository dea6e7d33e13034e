/*
 * Moves selected similar photos into the app's recycle bin directory, records each move in the
 * photo_recycle_bin table, and works out how the photo groups look afterwards. runInBackground
 * copies the input groups and processes each photo. It then removes that photo from whichever
 * group held it, drops groups left with fewer than two photos and sums the sizes of the photos
 * still grouped. The resulting groups, the byte total and the success and failure counts reach the
 * listener in onTaskPostExecute.
 */
package com.alsato.boost.similarphoto.task;

import android.content.ContentValues;
import android.content.Context;

import com.alsato.boost.common.MediaScannerHelper;
import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.common.task.TaskBase;
import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class MoveToRecycleBinTask extends BaseAsyncTask {
    private Set<SimilarPhoto> photos;
    private List<PhotoGroup> inputGroups;
    private List<PhotoGroup> groups;
    public ProgressListener callback;
    private RecycledPhotoManager recycleBin;
    private int deletedCount = 0;
    private int failedCount = 0;
    private long freedBytes = 0;

    public MoveToRecycleBinTask(Context context, List<PhotoGroup> groups, Set<SimilarPhoto> photos) {
        this.inputGroups = groups;
        // The selection is copied into a new set, so later changes to the caller's set do not
        // affect the loop.
        this.photos = new HashSet<>(photos);
        this.recycleBin = new RecycledPhotoManager(context);
    }

    @Override
    public final void onTaskPreExecute() {
        if (this.callback != null) {
            this.callback.onResult(taskId, this.photos.size());
        }
    }

    @Override
    public final void onTaskPostExecute(Object o) {
        if (this.callback != null) {
            this.callback.onComplete(this.groups, this.freedBytes, this.deletedCount, this.failedCount);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] value = (Integer[]) values;
        if (this.callback != null) {
            this.callback.onProgress(value[0]);
        }
    }

    @Override
    public final Object runInBackground() {
        // Removals below work on this copy, which becomes the groups list handed to onComplete.
        this.groups = PhotoGroup.copyGroups(this.inputGroups);

        for (SimilarPhoto photo : this.photos) {
            // Move the file into the recycle bin under a random name and record it in the database
            String sourcePath = photo.file.getAbsolutePath();
            File file = new File(sourcePath);
            boolean success;
            if (!file.exists()) {
                RecycledPhotoManager.LOG.error("File does not exist, path: ".concat(String.valueOf(sourcePath)));
                success = false;
            } else {
                // A random UUID names the file inside the bin, so photos with the same file name
                // from different folders do not clash; the uuid is stored so the file can be found
                // again.
                String uuid = UUID.randomUUID().toString();
                File recycledFile = new File(RecycleBinFiles.getPhotoRecycleBinDir(this.recycleBin.context), uuid);
                // renameTo returns false rather than throwing when the move fails, for example
                // across storage volumes; that case counts as a failure and leaves the file where
                // it was.
                if (file.renameTo(recycledFile)) {
                    MediaScannerHelper.notifyFileMoved(this.recycleBin.context, file.getAbsolutePath(), recycledFile.getAbsolutePath());
                    RecycledPhoto recycledPhoto = new RecycledPhoto();
                    recycledPhoto.sourcePath = sourcePath;
                    recycledPhoto.uuid = uuid;
                    recycledPhoto.deletedTime = System.currentTimeMillis();
                    TaskBase dao = this.recycleBin.recycleBinDao;
                    ContentValues values = new ContentValues();
                    values.put("source_path", recycledPhoto.sourcePath);
                    values.put("uuid", recycledPhoto.uuid);
                    values.put("deleted_time", Long.valueOf(recycledPhoto.deletedTime));
                    // SQLiteDatabase.insert returns the new row id, or -1 on error such as a
                    // UNIQUE clash on source_path or uuid, so only a positive id counts as
                    // success.
                    success = dao.callback.getWritableDatabase().insert("photo_recycle_bin", null, values) > 0L;
                    if (!success) {
                        RecycledPhotoManager.LOG.error("Fail to insert record to db, ".concat(String.valueOf(recycledPhoto)));
                        // Without a row the file could not be found for restoring, so it is
                        // renamed back to its source path; if that rename also fails the file
                        // stays in the bin and the photo is still counted as failed.
                        if (recycledFile.renameTo(file)) {
                            MediaScannerHelper.notifyFileMoved(this.recycleBin.context, recycledFile.getAbsolutePath(), file.getAbsolutePath());
                        }
                    }
                } else {
                    RecycledPhotoManager.LOG.error("Fail to move file, " + sourcePath + " -> " + recycledFile.getAbsolutePath());
                    success = false;
                }
            }
            if (success) {
                ++this.deletedCount;
            } else {
                ++this.failedCount;
            }

            // The photo is taken out of its group whether or not the move succeeded, and the
            // search stops at the first group that contained it.
            for (PhotoGroup group : this.groups) {
                if (group.photos.remove(photo)) {
                    group.selectedPhotos.remove(photo);
                    break;
                }
            }

            // Progress counts processed photos: after 2 moved and 1 failed, the listener receives
            // 3.
            this.publishProgress(new Integer[]{this.deletedCount + this.failedCount});
        }

        Iterator<PhotoGroup> groupIterator = this.groups.iterator();

        PhotoGroup group;
        while (groupIterator.hasNext()) {
            group = groupIterator.next();
            // A group with fewer than two photos has nothing left to compare, so it is dropped;
            // for example, a group of three that lost two photos is removed here.
            if (group.photos.size() < 2) {
                groupIterator.remove();
            }
        }

        groupIterator = this.groups.iterator();

        while (groupIterator.hasNext()) {
            group = groupIterator.next();
            Iterator<SimilarPhoto> photoIterator = group.photos.iterator();

            while (photoIterator.hasNext()) {
                SimilarPhoto photo = photoIterator.next();
                // freedBytes sums the sizes of the photos still in the remaining groups, not of
                // the photos moved; two groups left holding photos of 100 and 200 bytes give 300.
                this.freedBytes += photo.size;
            }
        }

        return null;
    }

    public interface ProgressListener {
        void onResult(String taskId, int total);

        void onProgress(int processed);

        void onComplete(List<PhotoGroup> groups, long freedBytes, int deletedCount, int failedCount);
    }
}
