package com.welvelix.common.task;

import android.os.AsyncTask;

/**
 * Loads data off the main thread: {@link #loadInBackground()} runs on a worker thread and its
 * result goes to {@link #deliverResult(Object)} on the main thread; a cancelled load calls
 * {@link #onReset()} instead.
 */
public abstract class AsyncLoader extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... params) {
        return loadInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled(Object result) {
        onReset();
    }

    public abstract Object loadInBackground();

    public abstract void deliverResult(Object result);

    public void onReset() {
    }
}
