/*
 * Tests the auto boost schedule, which runs on the main looper's clock. setUp resets
 * BoostTestSupport, marks mail and game as running and sets the launcher interval to 60,000 ms, so
 * one idled minute brings one scan. A memory reading the tests treat as over the threshold leads
 * to a SuggestBoostActivity listing both apps. After its countdown, that activity starts
 * AutoBoostActivity and finishes, and the panel kills both apps. Other cases cover a reading below
 * the threshold, auto boost turned off, and scheduling started from the application's onCreate.
 */
package com.alsato.boost.autoboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.application.MainApplication;
import com.alsato.boost.autoboost.manager.AutoBoostManager;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.phoneboost.BoostTestSupport;
import com.welvelix.apphider.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class AutoBoostManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BoostTestSupport.reset();
        BoostTestSupport.runMailAndGame(context);
        // 60,000 ms matches the 60-second idles below, so each of those covers exactly one
        // interval.
        AutoBoostSettings.setAutoBoostLauncherInterval(context, 60_000);
    }

    @Test
    public void scanOverTheThresholdSuggestsTheRunningAppsThenTheCountdownBoostsThem() {
        // 1000 and 200 is the pair these tests treat as over the threshold. 1000 and 500 in the
        // next test is below it.
        BoostTestSupport.setMemory(context, 1000, 200);
        AutoBoostManager.getInstance(context).enableAutoBoost();
        assertTrue(AutoBoostSettings.isAutoBoostEnabled(context));

        // Idling one full interval lets the scheduled scan run and start the suggestion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Intent suggestion = shadowOf(context).getNextStartedActivity();
        assertEquals(SuggestBoostActivity.class.getName(), suggestion.getComponent().getClassName());

        SuggestBoostActivity suggestActivity = Robolectric.buildActivity(SuggestBoostActivity.class, suggestion).setup().get();
        RecyclerView appList = suggestActivity.findViewById(R.id.nw);
        // Two rows, one for each app setUp marked as running.
        assertEquals(2, appList.getAdapter().getItemCount());

        // Six seconds outlasts the suggestion's countdown, after which it starts the panel and
        // finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent panel = shadowOf(suggestActivity).getNextStartedActivity();
        assertEquals(AutoBoostActivity.class.getName(), panel.getComponent().getClassName());
        assertTrue(suggestActivity.isFinishing());

        Robolectric.buildActivity(AutoBoostActivity.class, panel).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The kills happen only once the panel is built and idled, not on the suggestion screen.
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), BoostTestSupport.BoostShadowActivityManager.killedPackages);
    }

    @Test
    public void noSuggestionBelowTheThresholdAndNoScanOnceTurnedOff() {
        BoostTestSupport.setMemory(context, 1000, 500);
        AutoBoostManager.getInstance(context).enableAutoBoost();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Below the threshold, a scan after one interval starts nothing.
        assertNull(shadowOf(context).getNextStartedActivity());

        AutoBoostSettings.setAutoBoostEnabled(context, false);
        // Memory is now even lower than in the first test, so the absence of a start over two
        // intervals comes from the disabled setting alone.
        BoostTestSupport.setMemory(context, 1000, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void theProgramsStartPlansTheScansWhileAutoBoostIsOn() {
        // Enabled before onCreate, because the start only plans scans when the stored setting is
        // on.
        AutoBoostSettings.setAutoBoostEnabled(context, true);
        BoostTestSupport.setMemory(context, 1000, 200);
        // The program's own process, as a device lists it.
        BoostTestSupport.runApp(context, context.getPackageName(), android.os.Process.myPid(), 10_000);

        ((MainApplication) context).onCreate();

        // The start takes the interval from the remote config, 30 minutes by default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // After thirty idled minutes, the first started activity is the suggestion.
        assertEquals(SuggestBoostActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
