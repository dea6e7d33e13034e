/*
 * Opens AddAppActivity over three installed launcher apps, selects two rows and confirms. It then
 * checks that both are recorded as hidden and that a PACKAGE_HIDDEN broadcast went out. Async
 * tasks run inline, and the fake-su preference lets the root step succeed on the host.
 */
package com.welvelix.apphider.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.model.HiddenApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {
    private Application context;

    @Before
    public void setUp() {
        TestApps.resetDatabase();
        // From here on, async tasks run immediately on the thread that executes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // The developer screen's "fake su": the root shell's answer is taken as success, since
        // this host has no Android package manager shell.
        AppPreferences.setFakeSuShellExec(context, true);
    }

    @Test
    public void hidingTwoOfThreeAppsRecordsThemAndTellsTheLauncher() throws Exception {
        TestApps.installLauncherApp(context, "com.example.alpha", "Alpha");
        TestApps.installLauncherApp(context, "com.example.beta", "Beta");
        TestApps.installLauncherApp(context, "com.example.gamma", "Gamma");

        // Started the way the hidden-apps tab's button starts it.
        AddAppActivity activity = Robolectric.buildActivity(AddAppActivity.class,
                new Intent(context, AddAppActivity.class)).setup().get();
        // The list still fills asynchronously. The loop below polls up to 100 times, 20 ms apart
        // (about 2 s in all), idling the main looper each time until three rows appear. If they
        // never do, the count assertion fails.
        ListView list = activity.findViewById(R.id.kx);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());

        // Clicking positions 0 and 2 selects the rows the assertions below expect as hidden, Alpha
        // and Gamma, and leaves Beta out.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        activity.findViewById(R.id.c9).performClick();
        // Idling lets the work started by the confirm button finish before the records and
        // broadcasts are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        List<String> hidden = new ArrayList<>();
        for (HiddenApp app : HiddenAppHelper.getHiddenApps(context)) {
            hidden.add(app.packageName);
        }
        assertEquals(2, hidden.size());
        assertTrue(hidden.contains("com.example.alpha") && hidden.contains("com.example.gamma"));
        // Only the first broadcast sent is checked, and only its action.
        Intent sent = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.welvelix.apphider.PACKAGE_HIDDEN", sent.getAction());
    }
}
