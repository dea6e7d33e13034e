package com.welvelix.common.track.handler;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

/**
 * Crash reporting handler: each event becomes a breadcrumb in the crash log, so a later report
 * shows what the user did before it.
 */
public class CrashReporter extends TrackHandler {
    private final Application application;

    public CrashReporter(Application application) {
        this.application = application;
    }

    @Override
    public void init(Application application) {
        Crashlytics.log("Crash reporting for " + this.application.getPackageName());
    }

    @Override
    public void onEvent(String eventName, Map<String, String> params) {
        Crashlytics.log(params == null ? eventName : eventName + " " + params);
    }
}
