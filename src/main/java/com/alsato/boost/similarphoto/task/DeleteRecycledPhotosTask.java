/*
 * Permanently removes a set of recycled photos in the background through RecycledPhotoManager,
 * counting successes and failures. The running count of processed photos is published after each
 * one. Every listener call is skipped when callback is null.
 */
package com.alsato.boost.similarphoto.task;

import android.content.Context;

import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.Iterator;
import java.util.Set;

public final class DeleteRecycledPhotosTask extends BaseAsyncTask {
    private Set<RecycledPhoto> photos;
    private int successCount = 0;
    private int failCount = 0;
    private RecycledPhotoManager recycleBin;
    public Callback callback;

    public DeleteRecycledPhotosTask(Context context, Set<RecycledPhoto> photos) {
        this.photos = photos;
        this.recycleBin = new RecycledPhotoManager(context);
    }

    @Override
    public final void onTaskPreExecute() {
        // Reports the task id and the number of queued photos before any work starts.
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
        // Progress arrives as a one-element Integer array holding successCount + failCount.
        Integer[] value = (Integer[]) values;
        if (this.callback != null) {
            this.callback.onProgress(value[0]);
        }

    }

    @Override
    public final Object runInBackground() {
        if (!CollectionUtils.isNullOrEmpty(this.photos)) {
            // The update clause publishes progress after every photo, so with three photos the
            // listener sees 1, 2 and 3 whatever the outcome of each deletion; a null or empty set
            // publishes nothing.
            for (Iterator<RecycledPhoto> iterator = this.photos.iterator(); iterator.hasNext(); this.publishProgress(new Integer[]{this.successCount + this.failCount})) {
                RecycledPhoto recycledPhoto = iterator.next();
                boolean success = this.recycleBin.deleteRecycledPhoto(recycledPhoto);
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
