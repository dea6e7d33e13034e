/*
 * Tests the hibernate presenter on its own. It also holds KillRecordingActivityManager, the shadow
 * that other battery saver tests use to record kills. The test hands two apps over through the
 * HibernateAppsHolder singleton, attaches a RecordingView and calls onStart. It then polls the
 * main looper until openResultPage is called. It checks the start count, one progress call per
 * app, the kills, the result count, and that the holder is emptied afterwards.
 */
package com.alsato.boost.batterysaver.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alsato.boost.batterysaver.model.BatteryAppInfo;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppsHolder;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.common.glide.PackageIconModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HibernateAppPresenterTest.KillRecordingActivityManager.class)
public class HibernateAppPresenterTest {
    private Application app;

    /**
     * Robolectric's ActivityManager keeps only the last package whose processes were killed; this
     * one keeps them all.
     */
    @Implements(ActivityManager.class)
    public static class KillRecordingActivityManager extends ShadowActivityManager {
        /**
         * Static, so it is shared by every test class using this shadow. Each setUp clears it
         * first.
         */
        public static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Only records the package name. Nothing is passed on to the superclass.
            killed.add(packageName);
        }
    }

    @Before
    public void setUp() {
        KillRecordingActivityManager.killed.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void hibernatesTheHandedAppsThenOpensTheResult() throws InterruptedException {
        HashSet<BatteryAppInfo> apps = new HashSet<>(Arrays.asList(
                new BatteryAppInfo("com.example.video", 10101), new BatteryAppInfo("com.example.chat", 10102)));
        // The presenter reads the apps from this singleton, not from its view.
        HibernateAppsHolder.getInstance().setHibernateApps(apps);

        RecordingView view = new RecordingView();
        HibernateAppPresenter presenter = new HibernateAppPresenter();
        presenter.takeView(view);
        presenter.onStart();
        // Polls for up to ten seconds. Idling the main looper delivers the presenter's posted view
        // calls.
        long deadline = System.currentTimeMillis() + 10000;
        while (view.resultCount < 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The start call reports the number of apps handed over.
        assertEquals(2, view.startCount);
        // Compared as sets, since the order follows the HashSet.
        assertEquals(new HashSet<>(Arrays.asList("com.example.video", "com.example.chat")), new HashSet<>(view.progress));
        assertEquals(new HashSet<>(Arrays.asList("com.example.video", "com.example.chat")), new HashSet<>(KillRecordingActivityManager.killed));
        assertEquals(2, view.resultCount);
        // The holder is emptied, so a second screen hibernates nothing again.
        assertEquals(0, HibernateAppsHolder.getInstance().takePackageNames().size());
    }

    private final class RecordingView implements HibernateAppContract.View {
        /**
         * -1 means not called yet, so the polling loop can tell that apart from a real count,
         * including 0.
         */
        int startCount = -1;
        int resultCount = -1;
        final List<String> progress = new ArrayList<>();

        @Override
        public void showHibernatingStart(int hibernatedCount) {
            startCount = hibernatedCount;
        }

        @Override
        public void showHibernatingProgress(PackageIconModel packageIconModel) {
            progress.add(packageIconModel.getPackageName());
        }

        @Override
        public void openResultPage(int hibernatedCount) {
            resultCount = hibernatedCount;
        }

        @Override
        public Context getContext() {
            return app;
        }
    }
}
