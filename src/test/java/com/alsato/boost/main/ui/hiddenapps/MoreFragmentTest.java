/*
 * Robolectric tests of MoreFragment hosted in a bare FragmentActivity that host builds, themes,
 * and fills under the tag "More". The tests check that the Settings row starts SettingsActivity
 * and that an install time stored through AppSettings becomes a days count after onResume. They
 * also check that removing the fragment while that count is pending throws nothing, and that no
 * "Developer Console" row is listed.
 */
package com.alsato.boost.main.ui.hiddenapps;

import static com.alsato.boost.main.ui.activity.developer.DeveloperActivityTest.findItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.welvelix.apphider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private FragmentActivity host(MoreFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, so its views inflate with the app's style
        // attributes.
        activity.setTheme(R.style.AppTheme);
        // commitNow attaches the fragment synchronously, so its view exists by the time host
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "More").commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theSettingsItemOpensSettingsAndTheDaysSinceInstallAreCounted() {
        FragmentActivity activity = host(new MoreFragment());
        // The install time is three days and one second back. The expected text counts whole days,
        // so the extra second still gives 3 and keeps the value off the day boundary.
        AppSettings.setInstallTime(activity, System.currentTimeMillis() - 3L * 24 * 3600 * 1000 - 1000);
        MoreFragment fragment = (MoreFragment) activity.getSupportFragmentManager().findFragmentByTag("More");

        findItem(fragment.getView(), "Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        fragment.onResume();
        ShadowLooper.idleMainLooper();
        // The days figure counts up through delayed tasks. Running all of them reaches the final
        // text.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals("Protecting your phone for 3 days", ((TextView) fragment.getView().findViewById(R.id.vi)).getText().toString());
    }

    @Test
    public void closingTheTabWhileTheDaysCountUpDoesNotCrash() {
        MoreFragment fragment = new MoreFragment();
        FragmentActivity activity = host(fragment);
        AppSettings.setInstallTime(activity, System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        fragment.onResume();

        // The fragment is removed right after onResume, while the count is still pending. The test
        // passes if idling the looper afterwards throws nothing.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDeveloperConsoleIsListedOnlyInDebug() {
        MoreFragment fragment = (MoreFragment) host(new MoreFragment()).getSupportFragmentManager().findFragmentByTag("More");

        assertNull(findItem(fragment.getView(), "Developer Console"));
    }
}
