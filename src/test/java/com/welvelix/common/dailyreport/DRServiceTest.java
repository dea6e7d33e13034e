/*
 * Starts the daily report the way the app does: DailyReportInitializer runs as on config ready,
 * then DRService is built from the intent that DRService.start issued and gets one start command.
 * The test then waits for the "PermissionAccess" entry to appear in the "report_data" preferences
 * and checks that it holds both permission keys.
 */
package com.welvelix.common.dailyreport;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alsato.boost.application.startup.DailyReportInitializer;
import com.welvelix.common.ThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DRServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void dailyReportKeepsThePermissionAccessDataOnTheDevice() throws Exception {
        ThreadUtil.appContext = application;
        new DailyReportInitializer().onRemoteConfigReady(application);

        // As MainPresenter starts it once the report interval has passed.
        DRService.start(application);
        Intent started = org.robolectric.Shadows.shadowOf(application).getNextStartedService();
        Robolectric.buildService(DRService.class, started).create().startCommand(0, 1);

        SharedPreferences reportData = application.getSharedPreferences("report_data", Context.MODE_PRIVATE);
        // At most 50 checks, 100 ms apart (about 5 seconds), before the value is read as it
        // stands, or as "" if it is absent.
        for (int i = 0; i < 50 && !reportData.contains("PermissionAccess"); i++) {
            Thread.sleep(100);
        }
        String data = reportData.getString("PermissionAccess", "");
        assertTrue(data, data.contains("\"Notification\":") && data.contains("\"Usage\""));
    }
}
