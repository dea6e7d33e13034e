/*
 * Tests the prompt that offers auto boost. Ticking checkbox cs and pressing cl turns auto boost
 * on, finishes the prompt, and lets the scheduled scan start SuggestBoostActivity. Pressing hk
 * only finishes the prompt and leaves auto boost off. Setup runs one app and shortens the scan
 * interval.
 */
package com.alsato.boost.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alsato.boost.autoboost.manager.AutoBoostSettings;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class EnableFeaturesActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BoostTestSupport.reset();
        BoostTestSupport.installApp(context, "com.example.game", "Game", false);
        BoostTestSupport.runApp(context, "com.example.game", 102, 80_000);
        // A 60_000 ms interval lets the 60-second idle below reach the first scheduled scan.
        AutoBoostSettings.setAutoBoostLauncherInterval(context, 60_000);
    }

    @Test
    public void startToUseWithAutoBoostTickedTurnsItOnAndSchedulesTheScan() {
        EnableFeaturesActivity prompt = Robolectric.buildActivity(EnableFeaturesActivity.class,
                new Intent(context, EnableFeaturesActivity.class)).setup().get();
        ((CheckBox) prompt.findViewById(R.id.cs)).setChecked(true);
        prompt.findViewById(R.id.cl).performClick();

        assertTrue(AutoBoostSettings.isAutoBoostEnabled(context));
        assertTrue(prompt.isFinishing());
        // The memory state is set after enabling but before the clock moves, so it is what the
        // scan reads when it runs.
        BoostTestSupport.setMemory(context, 1000, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The start is read from the application context's shadow, because the scan starts the
        // suggestion screen rather than the finishing prompt.
        assertEquals(SuggestBoostActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingLeavesAutoBoostOff() {
        EnableFeaturesActivity prompt = Robolectric.buildActivity(EnableFeaturesActivity.class,
                new Intent(context, EnableFeaturesActivity.class)).setup().get();
        prompt.findViewById(R.id.hk).performClick();

        assertFalse(AutoBoostSettings.isAutoBoostEnabled(context));
        assertTrue(prompt.isFinishing());
    }
}
