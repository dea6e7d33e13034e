/*
 * Collects per-feature data from registered handlers and passes it to one DataSender. Callers
 * register a FeatureHandler for each feature id, set mDataSender, and then call reportFeatures.
 * That method turns each handler's item list into a name-to-value map and sends one map per
 * feature.
 */
package com.welvelix.report;

import android.content.Context;

import com.welvelix.common.ThLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataReporter {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DataReporter sInstance;
    private static final ThLogger logger = ThLogger.create(ThLogger.decrypt("210A0E102A1513350A1F0B2D133508011B16300B1A021D"));
    public DataSender mDataSender;
    private Map<String, FeatureHandler> mFeatureHandlers = new HashMap<>();

    public static DataReporter getInstance() {
        if (sInstance == null) {
            synchronized (DataReporter.class) {
                if (sInstance == null) {
                    sInstance = new DataReporter();
                }
            }
        }
        return sInstance;
    }

    private DataReporter() {
    }

    public final void registerFeatureHandler(String featureId, FeatureHandler featureHandler) {
        // Registering the same id again replaces the earlier handler.
        mFeatureHandlers.put(featureId, featureHandler);
    }

    public final void reportFeatures(Context context, Set<String> featureIdsToReport) {
        // A null set throws NullPointerException at size(), while an empty one only logs.
        if (featureIdsToReport.size() <= 0) {
            logger.logError("featureIdsToReport is null or empty");
            return;
        }

        DataSender dataSender = mDataSender;
        if (dataSender == null) {
            logger.logError("dataSender is null");
            return;
        }

        if (mFeatureHandlers == null || mFeatureHandlers.size() <= 0) {
            logger.logError("mFeatureHandlers is null or empty");
            return;
        }

        for (String featureId : featureIdsToReport) {
            if (mFeatureHandlers.get(featureId) == null) {
                logger.logInfo("No mapped feature handler, featureId: " + featureId);
                continue;
            }
            // Handlers receive the application context, not the caller's context.
            List<FeatureHandler.FeatureDataItem> dataList = mFeatureHandlers.get(featureId).getData(context.getApplicationContext());
            if (dataList != null && dataList.size() > 0) {
                Map<String, String> dataMap = new HashMap<>();
                for (FeatureHandler.FeatureDataItem dataItem : dataList) {
                    // Items with the same name overwrite each other, so the last one wins.
                    dataMap.put(dataItem.name, dataItem.value);
                }
                dataSender.sendData(featureId, dataMap);
            } else {
                logger.logDebug("No data for featureId: " + featureId);
            }
        }
    }
}
