/*
 * Tests HiddenAppsPresenter against RecordingView, an AppLockView that keeps the last list given
 * to showItems and records the names of some callbacks. setUp resets the test database and makes
 * AsyncTask work run inline. The test hides two launcher apps, installs a third that stays
 * visible, starts the presenter, and idles the main looper so the first list arrives. It then
 * unhides one app through updateLockItem and checks the result in the view's list, in
 * HiddenAppHelper's stored set, in the recorded callbacks, and in the last broadcast.
 */
package com.alsato.boost.main.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.main.ui.contract.AppLockContract;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.model.HiddenApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hidden-apps tab's presenter with a view that records what it is asked to show (the tab
 * fragment joins with MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsPresenterTest {
    private Application context;
    /**
     * Holds callback names in call order. Only five callbacks add to it, so a missing name says
     * nothing about the others.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Replaced on every showItems call, so it holds the latest list. It stays null until the first
     * call.
     */
    private List<HiddenApp> shown;

    @Before
    public void setUp() {
        TestApps.resetDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsHiddenAppsAndUnhidingDropsTheRow() {
        HiddenAppHelper.setAppsHidden(context, Arrays.asList(
                TestApps.appInfo(context, TestApps.installLauncherApp(context, "com.example.alpha", "Alpha")),
                TestApps.appInfo(context, TestApps.installLauncherApp(context, "com.example.gamma", "Gamma"))), false);
        // Beta is installed but not hidden, so a count of two shows that unhidden apps stay off
        // the list.
        TestApps.installLauncherApp(context, "com.example.beta", "Beta");

        HiddenAppsPresenter presenter = new HiddenAppsPresenter();
        presenter.takeView(new RecordingView());
        presenter.onStart();
        // Idling delivers the results posted to the main thread. Before this, shown may still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.size());

        // The row order is not fixed, so alpha is picked from the two rows by package name.
        HiddenApp alpha = shown.get(0).packageName.equals("com.example.alpha") ? shown.get(0) : shown.get(1);
        // After this update the view is expected to receive a new list without alpha, and the
        // stored set to shrink to one.
        presenter.updateLockItem(alpha, false, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown.size());
        assertEquals("com.example.gamma", shown.get(0).packageName);
        assertEquals(1, HiddenAppHelper.getHiddenApps(context).size());
        // A launcher-hidden app is back in the launcher: the view says so.
        assertTrue(calls.contains("showStart"));
        // Only the last broadcast sent from the application is checked, so any later broadcast
        // from the same update would make this fail.
        assertEquals("com.welvelix.apphider.PACKAGE_UNHIDDEN",
                shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1).getAction());
    }

    /**
     * Callbacks with empty bodies are of no interest to the test. getContext returns the
     * application, so the presenter runs without an activity.
     */
    private final class RecordingView implements AppLockContract.AppLockView {
        @Override public void showItem(MemoryUsageColors.ColorScheme scheme) { }
        @Override public void showItemUpdated(HiddenApp updated, List<HiddenApp> items, boolean lockMode) { calls.add("showItemUpdated"); }
        @Override public void showMessage(String title, String msg) { calls.add("showMessage"); }
        @Override public void showItems(List<HiddenApp> items) { shown = items; }
        @Override public void setLoading(boolean loading) { }
        @Override public void hideLoading() { }
        @Override public void showError(String title, String error) { calls.add("showError"); }
        @Override public Context getContext() { return context; }
        @Override public void showEmpty() { }
        @Override public void showCancel() { }
        @Override public void showRefresh() { }
        @Override public void showRemoveDone() { calls.add("showRemoveDone"); }
        @Override public void showSortDone() { }
        @Override public void showRetry() { }
        @Override public void showSelected() { }
        @Override public void showStart() { calls.add("showStart"); }
        @Override public void showDone() { }
        @Override public void hideProgress() { }
    }
}
