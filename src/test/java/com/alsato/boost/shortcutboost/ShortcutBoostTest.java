/*
 * Runs the one-tap boost that a home-screen shortcut opens, with the activity manager shadowed so
 * that stopped packages are recorded. Before each test, setUp resets the shared shadow state and
 * starts two apps. The first test pins the shortcut and opens the activity from the pinned intent.
 * It then checks that both apps were stopped, that the boost time was saved and, once delayed work
 * has run, that the result views show the formatted size. The second test saves a boost time of
 * now first, and checks that nothing is stopped and the completed state shows instead.
 */
package com.alsato.boost.shortcutboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.phoneboost.BoostHistory;
import com.alsato.boost.phoneboost.BoostTestSupport;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.alsato.boost.shortcutboost.worker.ShortcutInstaller;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class ShortcutBoostTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // killedPackages is static and outlives each test's Application, so it is cleared before
        // the two apps are started; otherwise the first test's exact-list check would also see
        // stops from earlier tests.
        BoostTestSupport.reset();
        BoostTestSupport.runMailAndGame(context);
    }

    @Test
    public void pinnedShortcutOpensTheOneTapBoostWhichStopsTheRunningAppsAndShowsTheFreedSize() {
        ShortcutInstaller.addShortcutViaManager(context);

        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("boost", pinned.get(0).getId());
        // Using the intent stored in the pinned shortcut launches the activity exactly as a tap on
        // the shortcut would.
        Intent shortcutIntent = pinned.get(0).getIntent();
        assertEquals(ShortcutBoostActivity.class.getName(), shortcutIntent.getComponent().getClassName());

        ShortcutBoostActivity activity = Robolectric.buildActivity(ShortcutBoostActivity.class, shortcutIntent).setup().get();
        // Runs the work the activity posted to the main thread, so the apps have been stopped
        // before the next checks.
        shadowOf(Looper.getMainLooper()).idle();
        // List equality is order-sensitive, so the shadow must record the game package before the
        // mail package.
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), BoostTestSupport.BoostShadowActivityManager.killedPackages);
        assertTrue(BoostHistory.getLastBoostTime(context) > 0);

        // Moves the paused main looper's clock four seconds ahead, so posts delayed within that
        // window run and the result views can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kf).getVisibility());
        // The expected text is built with the same formatter from 100,000 × 1024 = 102,400,000
        // bytes, so it follows the formatter's rounding and not a hand-written string.
        assertEquals(SizeFormatter.formatSize(100_000 * 1024L), ((TextView) activity.findViewById(R.id.u4)).getText().toString());
    }

    @Test
    public void rightAfterABoostTheShortcutShowsTheCompletedStateWithoutStoppingApps() {
        // A boost time of now makes the next launch count as a boost that was just done.
        BoostHistory.setLastBoostTime(context, System.currentTimeMillis());

        ShortcutBoostActivity activity = Robolectric.buildActivity(ShortcutBoostActivity.class,
                new Intent(context, ShortcutBoostActivity.class).setAction(Intent.ACTION_VIEW)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Stays empty because setUp cleared the list and this launch stops no package.
        assertTrue(BoostTestSupport.BoostShadowActivityManager.killedPackages.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sj).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.kf).getVisibility());
    }
}
