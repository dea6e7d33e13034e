/*
 * Tests of PhoneBoostManager's scan, clean and boost timing against the shadow ActivityManager
 * from BoostTestSupport. setUp installs two user apps and one system app, then runs four
 * processes, one of them under the test's own package. Each test reads those processes through the
 * shadow's PSS figures and its record of stopped packages.
 */
package com.alsato.boost.phoneboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsato.boost.phoneboost.business.MemoryBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class PhoneBoostManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BoostTestSupport.reset();
        BoostTestSupport.installApp(context, "com.example.mail", "Mail", false);
        BoostTestSupport.installApp(context, "com.example.game", "Game", false);
        BoostTestSupport.installApp(context, "com.android.phone", "Phone", true);
        BoostTestSupport.runApp(context, context.getPackageName(), 100, 50_000);
        BoostTestSupport.runApp(context, "com.example.mail", 101, 20_000);
        BoostTestSupport.runApp(context, "com.example.game", 102, 80_000);
        BoostTestSupport.runApp(context, "com.android.phone", 103, 30_000);
    }

    @Test
    public void scanListsOtherUserAppsWithTheirMemoryLargestFirst() {
        ScanResult result = PhoneBoostManager.getInstance(context).scanRunningApps(null);

        // Four processes run, but only mail and game are listed: the test's own package and the
        // system-flagged phone app are left out.
        assertEquals(2, result.apps.size());
        assertEquals("com.example.game", result.apps.get(0).packageName);
        assertEquals("Game", result.apps.get(0).label);
        // PSS is set in KB and reported in bytes: 80,000 KB times 1024 gives 81,920,000.
        assertEquals(80_000 * 1024L, result.apps.get(0).memorySize);
        assertEquals("com.example.mail", result.apps.get(1).packageName);
        // The total is 20,000 plus 80,000 KB, so the phone app's 30,000 KB and the own process's
        // 50,000 KB are not counted.
        assertEquals(100_000 * 1024L, result.totalSize);
        assertTrue(MemoryBoostManager.canScanRunningApps());
    }

    @Test
    public void cleanStopsExactlyTheGivenAppsAndReturnsTheirSize() {
        // Index 1 is mail because the list runs largest first.
        RunningApp mail = PhoneBoostManager.getInstance(context).scanRunningApps(null).apps.get(1);

        long freed = PhoneBoostManager.getInstance(context).cleanRunningApps(Collections.singletonList(mail));

        assertEquals(20_000 * 1024L, freed);
        // Comparing the whole list shows game was left running.
        assertEquals(Arrays.asList("com.example.mail"), BoostTestSupport.BoostShadowActivityManager.killedPackages);
    }

    @Test
    public void noBoostIsDueWithinTheQuietIntervalAfterABoost() {
        MemoryBoostManager manager = PhoneBoostManager.getInstance(context).memoryBoostManager;
        // No boost has been recorded yet, so one is due.
        assertTrue(manager.needsBoost());

        BoostHistory.setLastBoostTime(context, System.currentTimeMillis() - 60_000);
        assertFalse(manager.needsBoost());

        // Due again after four minutes but not after one, so the quiet interval ends somewhere
        // between the two.
        BoostHistory.setLastBoostTime(context, System.currentTimeMillis() - 4 * 60_000);
        assertTrue(manager.needsBoost());
    }
}
