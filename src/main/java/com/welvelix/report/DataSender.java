package com.welvelix.report;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ThreadUtil;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps each reported feature's data on the device: no report server is used. The last data of
 * each feature is stored as JSON in the "report_data" preferences and written to the log.
 */
public class DataSender {
    private static final ThLogger logger = ThLogger.create(DataSender.class.getSimpleName());

    public void sendData(String featureId, Map<String, String> data) {
        String json = new JSONObject(data).toString();
        logger.logInfo("Report " + featureId + ": " + json);
        Context context = ThreadUtil.appContext;
        if (context != null) {
            context.getSharedPreferences("report_data", Context.MODE_PRIVATE).edit()
                    .putString(featureId, json)
                    .putLong(featureId + "_time", System.currentTimeMillis())
                    .apply();
        }
    }
}
