/*
 * Robolectric test of UpgradeInitializer's fresh-install step. Values written to the AppHost
 * preferences stand for data an earlier program left on the device. After onAppStart, the test
 * checks that the launch count and version were carried into this app's settings, and that the
 * fresh-install version, the promotion source and two AppPreferences flags hold their expected
 * values.
 */
package com.alsato.boost.application.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.alsato.boost.common.AppSettings;
import com.welvelix.apphider.apps.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeInitializerTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallTakesOverTheInstalledAppHidersData() {
        // An App Hider that ran before left its launch count and version in its preferences.
        application.getSharedPreferences("AppHost", Context.MODE_PRIVATE).edit()
                .putInt("LaunchedTimes", 7).putInt("VersionCode", 96).commit();

        // MainApplication calls onAppStart on every module at a fresh install.
        new UpgradeInitializer().onAppStart(application);

        // The launch count of 7 comes over unchanged.
        assertEquals(7, AppSettings.getLaunchTimes(application));
        // The old version 96 lands in last_version_code of the main preferences, while 130 is
        // recorded as the fresh-install version.
        assertEquals(96, application.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("last_version_code", 0));
        assertEquals(130, AppSettings.getFreshInstallVersionCode(application));
        assertEquals("Global", AppSettings.getPromotionSource(application));
        assertTrue(AppPreferences.isHiddenAppAdded(application));
        assertFalse(AppPreferences.isCheckRestore(application));
    }
}
