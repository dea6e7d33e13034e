package com.alsato.boost.appmanager.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.appmanager.business.AppBackupHelper;
import com.alsato.boost.appmanager.business.AppInfoLoader;
import com.alsato.boost.appmanager.business.AppManager;
import com.alsato.boost.appmanager.business.AppPackageHelper;
import com.alsato.boost.appmanager.model.AppInfo;
import com.alsato.boost.appmanager.model.AppSizeInfo;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the apps and their sizes, and backs up APKs, off the main thread; results reach the view
 * on the main thread, and only while it is taken.
 */
public class AppManagerPresenter extends BaseMvpPresenter<AppManagerContract.AppManagerView>
        implements AppManagerContract.Presenter {
    private static final ThLogger LOG = ThLogger.forClass(AppManagerPresenter.class);

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<AppInfo> appList = new ArrayList<>();
    /**
     * Bumped by every load, so a size pass of an older list stops reporting.
     */
    private volatile int loadGeneration = 0;

    @Override
    public void loadApps() {
        final AppManagerContract.AppManagerView view = this.view;
        if (view == null) {
            return;
        }
        final Context context = view.getActivityContext().getApplicationContext();
        final int generation = ++loadGeneration;
        view.onAppLoadStarted();
        AppManager.getInstance().clearSizeInfos();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = AppInfoLoader.loadUserApps(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        appList = apps;
                        AppManagerContract.AppManagerView view = AppManagerPresenter.this.view;
                        if (view == null || generation != loadGeneration) {
                            return;
                        }
                        view.setAppList(apps);
                        view.onAppLoadFinished();
                        view.onSelectAll();
                    }
                });
                for (AppInfo app : apps) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    AppSizeInfo sizeInfo = AppPackageHelper.computeSize(context, app);
                    if (sizeInfo != null) {
                        AppManager.getInstance().putSizeInfo(sizeInfo);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        AppManager.getInstance().filterType = AppManager.AppFilterType.Updated;
                        AppManagerContract.AppManagerView view = AppManagerPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.onDeselectAll();
                        view.refreshOtherTabs();
                    }
                });
            }
        });
    }

    @Override
    public void refreshApps() {
        loadApps();
    }

    @Override
    public void uninstallApps(Set<String> packageNames) {
        AppManagerContract.AppManagerView view = this.view;
        if (view == null) {
            return;
        }
        for (String packageName : new ArrayList<>(packageNames)) {
            view.requestUninstall(packageName);
        }
    }

    @Override
    public void backupApp(String packageName) {
        Set<String> packageNames = new HashSet<>();
        packageNames.add(packageName);
        backupApps(packageNames);
    }

    @Override
    public void backupApps(Set<String> packageNames) {
        AppManagerContract.AppManagerView view = this.view;
        if (view == null || packageNames.isEmpty()) {
            return;
        }
        final List<AppInfo> apps = new ArrayList<>();
        for (AppInfo app : appList) {
            if (packageNames.contains(app.packageName)) {
                apps.add(app);
            }
        }
        final int total = apps.size();
        view.showBackupProgress(view.getActivityContext().getString(R.string.b3), total);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int successCount = 0;
                for (int i = 0; i < total; i++) {
                    final int current = i + 1;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppManagerContract.AppManagerView view = AppManagerPresenter.this.view;
                            if (view != null) {
                                view.updateBackupProgress(current, total);
                            }
                        }
                    });
                    if (AppBackupHelper.backupApk(apps.get(i))) {
                        successCount++;
                    }
                }
                final int finalSuccessCount = successCount;
                LOG.logInfo("Backed up APKs: " + successCount + " of " + total);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppManagerContract.AppManagerView view = AppManagerPresenter.this.view;
                        if (view != null) {
                            view.showBackupResult(finalSuccessCount == total, finalSuccessCount, total);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void shareApp(String packageName) {
        AppManagerContract.AppManagerView view = this.view;
        if (view == null) {
            return;
        }
        String appName = packageName;
        for (AppInfo app : appList) {
            if (app.packageName.equals(packageName) && app.appName != null) {
                appName = app.appName;
            }
        }
        view.shareText(appName + " https://play.google.com/store/apps/details?id=" + packageName);
    }

    @Override
    public void onDestroy() {
        loadGeneration++;
        executor.shutdown();
    }
}
