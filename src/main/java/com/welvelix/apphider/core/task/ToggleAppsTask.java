/*
 * Hides or unhides a group of entries that share one package, in a single background call to
 * HiddenAppHelper. The package name comes from the first list entry and the activity names from
 * all entries. The root-hidden flag comes from the separately supplied app, which is also handed
 * back to the callback.
 */
package com.welvelix.apphider.core.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.model.HiddenApp;

import java.util.List;

public final class ToggleAppsTask extends AsyncTask {
    private boolean enable;

    @SuppressLint({"StaticFieldLeak"})
    private Context appContext;

    public ToggleAppsCallback callback;

    private HiddenApp app;

    private List<HiddenApp> apps;

    public ToggleAppsTask(Context context, List<HiddenApp> apps, HiddenApp app, boolean enable) {
        this.appContext = context.getApplicationContext();
        this.apps = apps;
        this.app = app;
        this.enable = enable;
    }

    @Override
    protected final void onPreExecute() {
        if (this.callback != null)
            this.callback.onStart();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // An empty list is reported as failure without calling the helper.
        int size = this.apps.size();
        if (size == 0)
            return Boolean.FALSE;
        // Only the first entry's package is passed on, so every entry is treated as belonging to
        // it. Example: two entries for "a.b" with activities X and Y become pkgName "a.b" and
        // componentNames [X, Y].
        String pkgName = this.apps.get(0).packageName;
        String[] componentNames = new String[size];
        for (int i = 0; i < size; i++) {
            componentNames[i] = this.apps.get(i).activityName;
        }
        // The flag comes from app, not from the list entries.
        boolean isHidden = this.app.rootHidden;
        return HiddenAppHelper.setAppsUnhidden(appContext, pkgName, componentNames, isHidden, enable);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        if (this.callback != null) {
            this.callback.onFinish(result.booleanValue(), enable, app);
        }
    }

    public interface ToggleAppsCallback {
        void onStart();

        void onFinish(boolean result, boolean unhidden, HiddenApp app);
    }
}
