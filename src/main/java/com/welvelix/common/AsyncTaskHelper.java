package com.welvelix.common;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the shared thread pool, so tasks run side by side instead of one after
 * the other on the serial default executor.
 */
public final class AsyncTaskHelper {
    private AsyncTaskHelper() {
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
