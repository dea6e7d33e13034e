/*
 * Moves recycled photos from the bin directory back to the paths they came from, one at a time in
 * the background, and removes their database rows. Each file is located by its uuid, renamed to
 * its stored source path and passed to MediaScannerHelper.scanFiles. Success and failure counts
 * drive a progress value published after every photo, and the optional listener first receives the
 * task id and total.
 */
package com.alsato.boost.similarphoto.task;

import android.content.Context;

import com.alsato.boost.common.MediaScannerHelper;
import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public final class RestoreRecycledPhotosTask extends BaseAsyncTask {
    private Set<RecycledPhoto> photos;
    private int successCount = 0;
    private int failCount = 0;
    private RecycledPhotoManager recycleBin;
    public Callback callback;

    public RestoreRecycledPhotosTask(Context context, Set<RecycledPhoto> photos) {
        this.photos = photos;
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
            this.callback.onStarted();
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
        if (!CollectionUtils.isNullOrEmpty(this.photos)) {
            // The update clause publishes successCount + failCount after each photo, so the
            // processed count rises by one on every iteration.
            for (Iterator<RecycledPhoto> iterator = this.photos.iterator(); iterator.hasNext(); this.publishProgress(new Integer[]{this.successCount + this.failCount})) {
                RecycledPhoto photo = iterator.next();
                // Move the recycled file back to its source path; a missing file only drops the record
                File file = RecycleBinFiles.getPhotoRecycleBinFile(this.recycleBin.context, photo.uuid);
                boolean success;
                if (file.exists()) {
                    File sourceFile = new File(photo.sourcePath);
                    // If the rename fails, both the file and its row stay, so the photo remains in
                    // the bin and can be tried again.
                    if (file.renameTo(sourceFile)) {
                        MediaScannerHelper.scanFiles(this.recycleBin.context, sourceFile.getAbsolutePath());
                        RecycledPhotoManager.LOG.info("Restore restore recycled photo succeed, sourcePath: "
                                + photo.sourcePath);
                        // The row is dropped only after the file is back in place, so a failed
                        // move never loses the record of where the file sits.
                        this.recycleBin.deleteRecycledPhotoRecord(photo);
                        success = true;
                    } else {
                        RecycledPhotoManager.LOG.error("Fail to restore recycled photo, "
                                + file.getAbsolutePath() + " -> " + photo.sourcePath);
                        success = false;
                    }
                } else {
                    RecycledPhotoManager.LOG.error("Photo file do not exist, path: "
                            + file.getAbsolutePath() + ", uuid: " + photo.uuid);
                    // With no file in the bin the row points at nothing, so it is removed, yet the
                    // photo still counts as a failure.
                    this.recycleBin.deleteRecycledPhotoRecord(photo);
                    success = false;
                }
                if (success) {
                    ++this.successCount;
                } else {
                    ++this.failCount;
                }
            }
        }

        return null;
    }

    public interface Callback {
        void onStarted();

        void onResult(String taskId, int total);

        void onProgress(int processed);
    }
}
