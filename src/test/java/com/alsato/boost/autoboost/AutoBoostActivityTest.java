/*
 * Drives the auto boost panel activity, with BoostTestSupport's shadow ActivityManager recording
 * which packages get killed. setUp resets that support state and marks the mail and game apps as
 * running. startPanel scans the running apps, lets a plain activity call AutoBoostActivity.start,
 * and builds the panel from the intent that call produced. The tests then move the main looper's
 * clock forward to check the kills, the freed size text and when the panel closes. They also check
 * that the menu dialog which turns auto boost off stops the automatic close.
 */
package com.alsato.boost.autoboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.phoneboost.BoostHistory;
import com.alsato.boost.phoneboost.BoostTestSupport;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class AutoBoostActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BoostTestSupport.reset();
        BoostTestSupport.runMailAndGame(context);
    }

    /**
     * The panel's intent comes from the launching activity's started intents rather than being
     * built here, so it carries whatever AutoBoostActivity.start puts into it.
     */
    private ActivityController<AutoBoostActivity> startPanel() {
        List<RunningApp> apps = PhoneBoostManager.getInstance(context).scanRunningApps(null).apps;
        Activity suggestion = Robolectric.buildActivity(Activity.class).setup().get();
        AutoBoostActivity.start(suggestion, apps);
        Intent intent = shadowOf(suggestion).getNextStartedActivity();
        return Robolectric.buildActivity(AutoBoostActivity.class, intent).setup();
    }

    @Test
    public void panelStopsTheSuggestedAppsShowsTheFreedSizeAndClosesAfterTheCountdown() {
        final AutoBoostActivity panel = startPanel().get();
        // Idling runs the work the panel posts after setup. Both the stored boost time and the
        // kills must be in place before anything else is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BoostHistory.getLastBoostTime(context) > 0);
        // Game comes before mail in the recorded kill order.
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), BoostTestSupport.BoostShadowActivityManager.killedPackages);

        // Four seconds in, the freed size must already be visible while the panel is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TextView sizeView = panel.findViewById(R.id.u4);
        assertEquals(View.VISIBLE, sizeView.getVisibility());
        // The expected text is 100_000 * 1024 = 102,400,000 bytes passed through SizeFormatter.
        assertEquals(SizeFormatter.formatSize(100_000 * 1024L), sizeView.getText().toString());
        assertFalse(panel.isFinishing());

        // Six more seconds, ten in all, is past the countdown, so the panel is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void turningAutoBoostOffInTheMenuDialogStoresItOff() {
        // Turned on first, so the dialog's positive button has a stored setting to switch off.
        AutoBoostSettings.setAutoBoostEnabled(context, true);
        AutoBoostActivity panel = startPanel().get();

        // The menu click is simulated with a RoboMenuItem. Idling afterwards lets the dialog
        // fragment commit before it is looked up by its tag.
        panel.onMenuItemClick(new RoboMenuItem(R.id.ed));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.close_word).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("DisableAutoBoostDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run before the setting is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AutoBoostSettings.isAutoBoostEnabled(context));
        // Auto close is off now: the panel stays after the countdown time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertFalse(panel.isFinishing());
    }
}
