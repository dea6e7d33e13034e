package com.alsato.boost.appmanager.ui.view;

import android.content.Context;

import com.alsato.boost.appmanager.model.AppInfo;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;

import java.util.List;

/**
 * The screen that hosts the app list pages. Pages read the shared list, the loading state and the
 * selection through it.
 */
public interface AppListHost {
    void onAppLoadStarted();

    void onAppLoadFinished();

    void setAppList(List<AppInfo> appList);

    List<AppInfo> getAppList();

    /**
     * True while the sizes of the listed apps are being computed.
     */
    void onSelectAll();

    void onDeselectAll();

    void refreshOtherTabs();

    boolean isLoading();

    boolean isSelectAll();

    AppListAdapter.SelectionCallback getSelectionCallback();

    void requestUninstall(String packageName);

    void shareText(String text);

    void showBackupProgress(String title, int total);

    void updateBackupProgress(int current, int total);

    void showBackupResult(boolean success, int successCount, int totalCount);

    Context getActivityContext();
}
