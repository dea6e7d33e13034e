/*
 * Singleton that sets up the daily report. init stores the fresh-install time, gives DataReporter
 * a data sender if it lacks one, and registers each feature handler with it while recording its
 * id. DRService later reports those ids. Preferences keeps the report's long values in its own
 * shared-preferences file.
 */
package com.welvelix.common.dailyreport;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.ThLogger;
import com.welvelix.report.DataReporter;
import com.welvelix.report.DataSender;
import com.welvelix.report.FeatureHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Daily report of feature use. init registers the feature handlers; DRService then collects their
 * data once per report interval.
 */
public final class DailyReportManager {
    public static final ThLogger logger = ThLogger.create(DailyReportManager.class.getSimpleName());
    private static volatile DailyReportManager instance;

    public long freshInstallTime;
    public final Preferences preferences = new Preferences();
    /**
     * Package-private so DRService can copy it. Only init fills it, and calling init again adds
     * ids rather than replacing them.
     */
    final Set<String> featureIds = new HashSet<>();

    private DailyReportManager() {
    }

    public static DailyReportManager getInstance() {
        // Double-checked locking; instance is volatile, so another thread sees only a fully built
        // object.
        if (instance == null) {
            synchronized (DailyReportManager.class) {
                if (instance == null) {
                    instance = new DailyReportManager();
                }
            }
        }
        return instance;
    }

    public void init(Map<String, FeatureHandler> featureHandlers, long freshInstallTime) {
        this.freshInstallTime = freshInstallTime;
        DataReporter dataReporter = DataReporter.getInstance();
        // A sender set before init is kept; only a missing one is created here.
        if (dataReporter.mDataSender == null) {
            dataReporter.mDataSender = new DataSender();
        }
        for (Map.Entry<String, FeatureHandler> entry : featureHandlers.entrySet()) {
            dataReporter.registerFeatureHandler(entry.getKey(), entry.getValue());
            featureIds.add(entry.getKey());
        }
    }

    /**
     * The report's own stored values.
     */
    public static final class Preferences {
        private static final String NAME = "daily_report";

        public long getLong(Context context, String key, long defaultValue) {
            return prefs(context).getLong(key, defaultValue);
        }

        public void setLong(Context context, String key, long value) {
            prefs(context).edit().putLong(key, value).apply();
        }

        private static SharedPreferences prefs(Context context) {
            // Goes through the application context, so any context passed in reaches the same
            // "daily_report" file.
            return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }
}
