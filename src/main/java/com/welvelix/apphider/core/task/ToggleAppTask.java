/*
 * Runs HiddenAppHelper.setAppHidden for one selectable app on a background thread, with callback
 * hooks before and after. The constructor fixes enable to true, and that flag goes both to the
 * helper and back to onFinish.
 */
package com.welvelix.apphider.core.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.welvelix.apphider.apps.HiddenAppHelper;

public final class ToggleAppTask extends AsyncTask {
    private boolean enable;

    @SuppressLint({"StaticFieldLeak"})
    private Context appContext;

    public ToggleCallback callback;

    private HiddenAppHelper.SelectableAppInfo appInfo;

    public ToggleAppTask(Context context, HiddenAppHelper.SelectableAppInfo appInfo) {
        this.appContext = context.getApplicationContext();
        this.appInfo = appInfo;
        this.enable = true;
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the caller can show progress.
        if (this.callback != null)
            this.callback.onStart();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return HiddenAppHelper.setAppHidden(appContext, appInfo, enable);
    }

    @Override
    protected final void onPostExecute(Object o) {
        // onFinish gets the helper's result together with the enable flag, so the caller can tell
        // which direction was applied.
        Boolean result = (Boolean) o;
        if (this.callback != null)
            this.callback.onFinish(result.booleanValue(), enable);
    }

    public interface ToggleCallback {
        void onStart();

        void onFinish(boolean result, boolean enable);
    }
}
