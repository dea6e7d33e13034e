package com.welvelix.common.track.handler;

import android.app.Activity;
import android.app.Application;

import com.welvelix.common.callback.listener.ActivityCallback;

import java.util.Map;

/**
 * A handler registered with {@link com.welvelix.common.track.CallbackRegistry}: it receives every
 * event sent there and the activity lifecycle calls BaseApplication forwards.
 */
public abstract class TrackHandler implements ActivityCallback {

    public void init(Application application) {
    }

    public abstract void onEvent(String eventName, Map<String, String> params);

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }
}
