/*
 * Once remote config is ready, starts the daily report manager. It registers a single
 * "PermissionAccess" feature handler and passes the install time stored in AppSettings.
 */
package com.alsato.boost.application.startup;

import android.app.Application;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.report.PermissionAccessReport;
import com.welvelix.common.ThLogger;
import com.welvelix.common.dailyreport.DailyReportManager;
import com.welvelix.report.FeatureHandler;

import java.util.HashMap;
import java.util.Map;

public class DailyReportInitializer extends Initializer {
    private static final ThLogger logger = ThLogger.forClass(DailyReportInitializer.class);

    @Override
    public final void onRemoteConfigReady(Application application) {
        DailyReportManager dailyReportManager = DailyReportManager.getInstance();
        Map<String, FeatureHandler> featureHandlerMap = new HashMap<>();
        // The map key is the feature name that DailyReportManager looks the handler up by.
        featureHandlerMap.put("PermissionAccess", new PermissionAccessReport.Handler());
        dailyReportManager.init(featureHandlerMap, AppSettings.getInstallTime(application));
    }
}
