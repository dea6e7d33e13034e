/*
 * Tests the settings rows by their visible titles, using findItem from DeveloperActivityTest. Each
 * row is clicked and the intent it starts is compared with the screen it names. Feedback goes
 * through a chooser, Rate opens a dialog fragment, and a set PIN lock makes Lock ask for the PIN,
 * for a result, before the security settings open. The app name dialog must leave exactly one
 * launcher alias enabled.
 */
package com.alsato.boost.main.ui.activity;

import static com.alsato.boost.main.ui.activity.developer.DeveloperActivityTest.findItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.LauncherAliases;
import com.welvelix.apphider.ui.activities.AppHiderConfirmLockPinActivity;
import com.welvelix.apphider.ui.activities.AppHiderSecuritySettingActivity;
import com.welvelix.apphider.ui.activities.FindLostAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity start() {
        // As the More tab and the hidden-apps tab start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String clickAndGetStarted(Activity activity, String title) {
        findItem(activity.getWindow().getDecorView(), title).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A chooser intent has no component, so its action is returned; explicit intents return
        // their class name.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void eachItemStartsTheScreenItNames() {
        SettingsActivity activity = start();

        assertEquals(FindLostAppsActivity.class.getName(), clickAndGetStarted(activity, "Find Lost Apps"));
        assertEquals(AppHiderSecuritySettingActivity.class.getName(), clickAndGetStarted(activity, "Lock"));
        assertEquals(PrivacyPolicyActivity.class.getName(), clickAndGetStarted(activity, "Privacy Policy"));
        assertEquals(AboutActivity.class.getName(), clickAndGetStarted(activity, "About"));
        assertEquals(Intent.ACTION_CHOOSER, clickAndGetStarted(activity, "Feedback"));

        findItem(activity.getWindow().getDecorView(), "Rate App Hider").performClick();
        // Idling lets the dialog fragment transaction commit before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RateStarsDialogFragment"));
    }

    @Test
    public void aSetLockAsksForThePinBeforeTheSecuritySettings() {
        // Lock type 1 with a stored PIN is the set lock the test name refers to.
        AppPreferences.setLockType(RuntimeEnvironment.getApplication(), 1);
        AppPreferences.setLockPin(RuntimeEnvironment.getApplication(), "1234");
        SettingsActivity activity = start();

        findItem(activity.getWindow().getDecorView(), "Lock").performClick();

        // The PIN screen is started for a result, so it is taken from the for-result list, not the
        // plain one.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppHiderConfirmLockPinActivity.class.getName(), next.getComponent().getClassName());
        // Delivering RESULT_OK is what makes the activity go on to the security settings.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(AppHiderSecuritySettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAliasDialogSwitchesTheEnabledLauncherAlias() {
        // Starting at index 1 makes choosing index 2 a real change.
        AppPreferences.setAppNameIndex(RuntimeEnvironment.getApplication(), 1);
        SettingsActivity activity = start();

        findItem(activity.getWindow().getDecorView(), "App Name").performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppNameDialogFragment");
        ListView names = ((AlertDialog) dialogFragment.getDialog()).getListView();
        // performItemClick takes the row view, its position and its id; all point at entry 2.
        names.performItemClick(names.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();

        PackageManager packageManager = activity.getPackageManager();
        for (int i = 0; i < LauncherAliases.launcherAliases.length; i++) {
            // Every alias other than index 2 must be disabled, so exactly one launcher entry stays
            // enabled.
            int expected = i == 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            assertEquals(expected, packageManager.getComponentEnabledSetting(new ComponentName(activity, LauncherAliases.launcherAliases[i])));
        }
        assertEquals(2, AppPreferences.getAppNameIndex(activity));
    }
}
