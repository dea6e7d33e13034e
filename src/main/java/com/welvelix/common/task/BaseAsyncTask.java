package com.welvelix.common.task;

import android.os.AsyncTask;

import java.util.UUID;

/**
 * An AsyncTask with named hooks: {@link #onPreRun()} / {@link #onTaskPreExecute()} on the main
 * thread before the work, {@link #runInBackground()} on a worker thread, and
 * {@link #onPostRun(Object)} / {@link #onTaskPostExecute(Object)} on the main thread with its
 * result (not called when the task was cancelled). {@link #taskId} tells runs apart in callbacks.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
    public final String taskId = UUID.randomUUID().toString();

    @Override
    protected void onPreExecute() {
        onPreRun();
        onTaskPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return runInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostRun(result);
        onTaskPostExecute(result);
    }

    public abstract Object runInBackground();

    public void onPreRun() {
    }

    public void onTaskPreExecute() {
    }

    public void onPostRun(Object result) {
    }

    public void onTaskPostExecute(Object result) {
    }
}
