/*
 * Robolectric tests of MainApplication's startup. Each test sees the state one automatic start
 * left behind, and calls onCreate again itself to stand for a later start. Results are read
 * through AppSettings, ToolbarPrefs and the main preferences, and through the services recorded on
 * the application's shadow.
 */
package com.alsato.boost.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.main.service.MainService;
import com.alsato.boost.toolbar.ToolbarPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The program's start, which Robolectric runs from the manifest before each test. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theFreshInstallPathRunsOnlyAtTheFirstStart() throws Exception {
        // After the automatic start, the first-install flag is already cleared and the stored
        // version code is 130.
        assertFalse(AppSettings.isFirstInstall(app));
        assertEquals(130, AppSettings.getVersionCode(app));
        long installTime = AppSettings.getInstallTime(app);
        assertTrue(installTime > 0);

        // The 5 ms pause would make a rewritten install time differ from the stored one, so the
        // equality below shows that the second start kept it.
        Thread.sleep(5);
        app.onCreate();

        assertEquals(installTime, AppSettings.getInstallTime(app));
    }

    @Test
    public void aStartAfterAnUpgradeFromAnOldVersionCarriesItsToolbarSettingOver() {
        // A stored version of 101 together with the old toolbar key stands for data left by an
        // older version; commit writes both before the restart.
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit()
                .putInt("version_code", 101).putBoolean("notification_toolbar_enabled", true).commit();
        // The toolbar starts out disabled, so a true after onCreate can only come from carrying
        // the old setting over.
        assertFalse(ToolbarPrefs.isEnabled(app));

        app.onCreate();

        assertEquals(130, AppSettings.getVersionCode(app));
        // The previous version code is kept under last_version_code, while version_code moves to
        // 130.
        assertEquals(101, app.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("last_version_code", 0));
        assertTrue(ToolbarPrefs.isEnabled(app));
    }

    @Test
    public void theStartRunsTheKeepAliveService() {
        List<String> started = new ArrayList<>();
        // getNextStartedService drains, one by one, the services started so far, here those from
        // the automatic start.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(MainService.class.getName()));
    }
}
