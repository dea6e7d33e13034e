/*
 * A started service that copies the registered feature ids, hands them to DataReporter on a
 * background thread, and then stops with its startId.
 */
package com.welvelix.common.dailyreport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welvelix.report.DataReporter;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs one daily report: the data of every registered feature is collected and handed to the
 * report's data sender, then the service stops.
 */
public class DRService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, DRService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Copied on the main thread so that later init calls adding ids do not change the set this
        // run reports.
        final Set<String> featureIds = new HashSet<>(DailyReportManager.getInstance().featureIds);
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (featureIds.isEmpty()) {
                    DailyReportManager.logger.logInfo("No feature to report");
                } else {
                    DataReporter.getInstance().reportFeatures(appContext, featureIds);
                }
                // Stopping with this startId, not stopSelf(), keeps the service running if a newer
                // start arrived meanwhile.
                stopSelf(startId);
            }
        }, "DailyReport").start();
        // If the system kills the service mid-report, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
