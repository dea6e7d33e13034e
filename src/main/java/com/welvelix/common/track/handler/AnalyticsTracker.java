package com.welvelix.common.track.handler;

import android.app.Activity;
import android.app.Application;

import com.welvelix.common.ThLogger;

import java.util.Map;

/**
 * Analytics handler. No analytics service runs here: each event and each screen start is written
 * to the event log, tagged with the tracker's app id.
 */
public class AnalyticsTracker extends TrackHandler {
    private static final ThLogger logger = ThLogger.create(AnalyticsTracker.class.getSimpleName());

    private final Application application;
    private final String appId;

    public AnalyticsTracker(Application application, String appId) {
        this.application = application;
        this.appId = appId;
    }

    @Override
    public void init(Application application) {
        logger.logDebug("Init analytics tracker, appId: " + appId + ", package: " + this.application.getPackageName());
    }

    @Override
    public void onEvent(String eventName, Map<String, String> params) {
        logger.logInfo("[" + appId + "] " + eventName + (params == null ? "" : " " + params));
    }

    @Override
    public void onStart(Activity activity) {
        logger.logDebug("[" + appId + "] screen: " + activity.getClass().getSimpleName());
    }
}
