package com.alsato.boost.main.ui.hiddenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.main.ui.activity.MainActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.ui.activities.AddAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsFragmentTest {
    private Application context;

    @Before
    public void setUp() {
        TestApps.resetDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // As CommonInitializer sets it at the program's start (MainApplication is not the test Application yet).
        com.welvelix.common.appupdate.UpdateController.getInstance().hostCallback = new com.welvelix.common.appupdate.UpdateController.UpdateHost() {
            public int getVersionCode() { return 1; }
            public void loadImage(String imageUrl, android.widget.ImageView targetImageView) { }
        };
    }

    @Test
    public void tabListsHiddenAppsAndItsButtonOpensAddApps() {
        HiddenAppHelper.setAppsHidden(context, Arrays.asList(
                TestApps.appInfo(context, TestApps.installLauncherApp(context, "com.example.alpha", "Alpha")),
                TestApps.appInfo(context, TestApps.installLauncherApp(context, "com.example.gamma", "Gamma"))), false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HiddenAppsFragment tab = main.getHiddenAppsFragment();
        assertNotNull(tab);
        RecyclerView grid = tab.getView().findViewById(R.id.ns);
        assertEquals(2, grid.getAdapter().getItemCount());

        tab.getView().findViewById(R.id.fk).performClick();
        assertEquals(AddAppActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
