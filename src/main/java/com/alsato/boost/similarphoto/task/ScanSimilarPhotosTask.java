/*
 * Runs SimilarPhotosFinder on a background thread and relays its events to an optional Callback.
 * Progress arrives from the finder as current and total and is republished through
 * publishProgress. Group updates and hashing events are forwarded, and the final result's groups
 * and total size are delivered in onTaskPostExecute. The finder's isCancelled hook reports this
 * task's cancelled state.
 */
package com.alsato.boost.similarphoto.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.alsato.boost.similarphoto.engine.SimilarPhotosFinder;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

public final class ScanSimilarPhotosTask extends BaseAsyncTask {
    @SuppressLint("StaticFieldLeak")
    private SimilarPhotosFinder scanner;
    public Callback callback;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the task must be built
     * on a thread that has one; runnables posted to it run there.
     */
    private Handler handler = new Handler();

    public ScanSimilarPhotosTask(Context context) {
        this.scanner = new SimilarPhotosFinder(context, new SimilarPhotosFinder.FinderListener() {
            @Override
            public final boolean isCancelled() {
                return ScanSimilarPhotosTask.this.isCancelled();
            }

            @Override
            public final void onHashingStarted() {
                if (ScanSimilarPhotosTask.this.callback != null) {
                    // This event is posted to the handler, so the callback runs on the
                    // constructing thread rather than on the thread that called the listener.
                    ScanSimilarPhotosTask.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ScanSimilarPhotosTask.this.callback.onCancelled();
                        }
                    });
                }
            }

            @Override
            public final void onProgress(int current, int total) {
                // Both numbers are packed so that onProgressUpdate can read current at index 0 and
                // total at index 1.
                ScanSimilarPhotosTask.this.publishProgress(new Integer[]{current, total});
            }

            @Override
            public final void onGroupsUpdated(List<PhotoGroup> groups) {
                if (ScanSimilarPhotosTask.this.callback != null) {
                    // The callback is invoked directly on the calling thread, with no handler
                    // post, unlike onHashingStarted.
                    ScanSimilarPhotosTask.this.callback.onGroupsFound(groups);
                }

            }

            @Override
            public final void onPhotoHashed() {
                if (ScanSimilarPhotosTask.this.callback != null) {
                    ScanSimilarPhotosTask.this.callback.onFinished();
                }

            }
        });
    }

    @Override
    public final void onTaskPreExecute() {
        if (this.callback != null) {
            this.callback.onStarted();
        }

    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] value = (Integer[]) values;
        if (this.callback != null) {
            this.callback.onProgress(value[0], value[1]);
        }

    }

    @Override
    public final Object runInBackground() {
        SimilarPhotosFinder.SimilarPhotosResult result = this.scanner.findSimilarPhotos();
        // Clearing the finder releases its Context and listener once the scan ends; a task
        // instance can therefore scan only once.
        this.scanner = null;
        return result;
    }

    @Override
    public final void onTaskPostExecute(Object o) {
        // o is the value runInBackground returned, the finder's result holding the groups and
        // their total size.
        SimilarPhotosFinder.SimilarPhotosResult result = (SimilarPhotosFinder.SimilarPhotosResult) o;
        if (this.callback != null) {
            this.callback.onScanComplete(result.groups, result.totalSize);
        }

    }

    public interface Callback {
        void onStarted();

        void onProgress(int current, int total);

        void onGroupsFound(List<PhotoGroup> groups);

        void onScanComplete(List<PhotoGroup> groups, long totalSize);

        void onCancelled();

        void onFinished();
    }
}
