/*
 * Sets up three launcher apps: one recorded as hidden and then disabled, one disabled without a
 * record, and one left enabled. FindLostAppsActivity must list only the disabled app that has no
 * hidden-apps record.
 */
package com.welvelix.apphider.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FindLostAppsActivityTest {
    @Before
    public void setUp() {
        TestApps.resetDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listsDisabledLauncherAppsThatAreNotRecordedAsHidden() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName lost = TestApps.installLauncherApp(context, "com.example.lost", "Lost");
        ComponentName hidden = TestApps.installLauncherApp(context, "com.example.hidden", "Hidden");
        TestApps.installLauncherApp(context, "com.example.shown", "Shown");
        // The hidden app is recorded before it is disabled, so it is accounted for and must not
        // show as lost.
        HiddenAppHelper.setAppHidden(context, TestApps.appInfo(context, hidden), false);
        PackageManager pm = context.getPackageManager();
        // Both components are disabled. Only the one without a record should count as lost, and
        // the enabled com.example.shown not at all.
        pm.setComponentEnabledSetting(lost, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        pm.setComponentEnabledSetting(hidden, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        // Started the way the settings screen starts it.
        FindLostAppsActivity activity = Robolectric.buildActivity(FindLostAppsActivity.class,
                new Intent(context, FindLostAppsActivity.class)).setup().get();
        // Idling the main looper lets the list loading finish before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.kx);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.lost",
                ((HiddenAppHelper.SelectableAppInfo) list.getAdapter().getItem(0)).activityInfo.packageName);
    }
}
