package com.welvelix.common.callback.listener;

import android.app.Activity;

/**
 * Told by BaseApplication when any activity is created or started.
 */
public interface ActivityCallback {
    void onCreate(Activity activity);

    void onStart(Activity activity);
}
