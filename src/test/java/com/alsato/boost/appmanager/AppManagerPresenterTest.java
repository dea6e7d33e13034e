/*
 * Tests the app manager presenter under Robolectric against three user apps whose APK files really
 * exist on disk. setUp writes each APK as a file of a set byte count and registers a package
 * pointing at it with the shadow package manager, then attaches a FakeView to a fresh presenter.
 * The load test calls loadApps and polls, sleeping and draining the main looper, until the
 * AppManager singleton's filter type reaches Updated and the view saw refreshOtherTabs. It then
 * checks sizes and each adapter sort order. The uninstall test checks that the chosen package
 * reaches the view's uninstall request. FakeView stores what the presenter tells it in fields the
 * tests read.
 */
package com.alsato.boost.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alsato.boost.appmanager.business.AppManager;
import com.alsato.boost.appmanager.model.AppInfo;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The app manager's jobs through its presenter, with user apps whose APK files the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerPresenterTest {
    private Context context;
    private FakeView view;
    private AppManagerPresenter presenter;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // The byte counts and install times are picked so each sort differs: by size Music 100,000
        // > Notes 3,000 > Atlas 1,000, and by install time Atlas 900,000 > Notes 200,000 > Music
        // 2,000.
        install("com.example.notes", "Notes", "2.1", 3000, 200_000L);
        install("com.example.atlas", "Atlas", "1.0", 1000, 900_000L);
        install("com.example.music", "Music", "5.4", 100_000, 2000L);
        view = new FakeView();
        presenter = new AppManagerPresenter();
        presenter.takeView(view);
    }

    /**
     * Writes apkBytes zero bytes so the file at sourceDir has exactly that length, which is what
     * the size check on Music later compares against.
     */
    private void install(String packageName, String label, String version, int apkBytes, long installTime) throws IOException {
        File apk = new File(context.getFilesDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[apkBytes]);
        out.close();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = version;
        packageInfo.firstInstallTime = installTime;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    private void waitFor(Condition condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Idling the main looper each round
        // delivers results the loader has posted back to it.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserting after the loop turns a timeout into a test failure instead of a silent pass.
        assertTrue(condition.holds());
    }

    private interface Condition {
        boolean holds();
    }

    private List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.appName);
        }
        return names;
    }

    @Test
    public void loadListsUserAppsWithSizesInEachTabsOrder() throws InterruptedException {
        presenter.loadApps();
        // Checked before any looper idling, so onAppLoadStarted must reach the view inside the
        // loadApps call itself.
        assertTrue(view.loading);
        waitFor(() -> AppManager.getInstance().filterType == AppManager.AppFilterType.Updated && view.refreshed);

        assertEquals(3, view.appList.size());
        // 100_000 is the byte count install wrote for Music's APK.
        assertEquals(100_000L, AppManager.getInstance().getSizeInfo("com.example.music").size);
        AppListAdapter adapter = new AppListAdapter();
        // setApps sorts with whatever sortType is set at that moment, so the type is changed
        // before each call.
        adapter.sortType = AppListAdapter.SORT_BY_NAME;
        adapter.setApps(view.appList);
        assertEquals(Arrays.asList("Atlas", "Music", "Notes"), names(adapter.getShownApps()));
        adapter.sortType = AppListAdapter.SORT_BY_SIZE;
        adapter.setApps(view.appList);
        // Largest first: 100,000, then 3,000, then 1,000 bytes.
        assertEquals(Arrays.asList("Music", "Notes", "Atlas"), names(adapter.getShownApps()));
        adapter.sortType = AppListAdapter.SORT_BY_DATE;
        adapter.setApps(view.appList);
        // Newest first: install times 900,000, 200,000, then 2,000.
        assertEquals(Arrays.asList("Atlas", "Notes", "Music"), names(adapter.getShownApps()));
    }

    @Test
    public void uninstallAsksTheSystemForExactlyTheChosenPackages() {
        presenter.uninstallApps(new HashSet<>(Arrays.asList("com.example.atlas")));
        assertEquals(Arrays.asList("com.example.atlas"), view.uninstallRequests);
        // showBackupResult was never called, so uninstalling did not go through the backup path.
        assertNull(view.backupResult);
    }

    /**
     * Records the presenter's calls. Both context getters return the application context, and the
     * selection callback is null.
     */
    private final class FakeView implements AppManagerContract.AppManagerView {
        List<AppInfo> appList;
        boolean loading;
        boolean refreshed;
        Object[] backupResult;
        final List<String> uninstallRequests = new ArrayList<>();

        @Override public void onAppLoadStarted() { loading = true; }
        @Override public void onAppLoadFinished() { loading = false; }
        @Override public void setAppList(List<AppInfo> list) { appList = list; }
        @Override public List<AppInfo> getAppList() { return appList; }
        @Override public void onSelectAll() { }
        @Override public void onDeselectAll() { }
        @Override public void refreshOtherTabs() { refreshed = true; }
        @Override public boolean isLoading() { return loading; }
        @Override public boolean isSelectAll() { return false; }
        @Override public AppListAdapter.SelectionCallback getSelectionCallback() { return null; }
        @Override public void requestUninstall(String packageName) { uninstallRequests.add(packageName); }
        @Override public void shareText(String text) { }
        @Override public void showBackupProgress(String title, int total) { }
        @Override public void updateBackupProgress(int current, int total) { }
        @Override public void showBackupResult(boolean success, int successCount, int totalCount) {
            backupResult = new Object[]{success, successCount, totalCount};
        }
        @Override public Context getActivityContext() { return context; }
        @Override public Context getContext() { return context; }
    }
}
