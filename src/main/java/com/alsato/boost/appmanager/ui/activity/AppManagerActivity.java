/*
 * Shows installed apps in tabbed list pages and lets the user search, select, uninstall, back up,
 * share or inspect them, with the work done by a presenter. The activity owns one selection set
 * shared by all tabs and a ViewState holding the app list, a loading flag and a selectAll flag,
 * exposed through the AppListHost getters; list adapters change the selection through the
 * SelectionCallback. The presenter reports back through the view methods: load start and finish,
 * setAppList, and backup progress and result. Nested dialog fragments confirm bulk actions and, on
 * confirm, read the activity's current selection and pass it to the presenter; uninstall screens
 * return through onActivityResult, which asks the presenter to refresh.
 */
package com.alsato.boost.appmanager.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alsato.boost.appmanager.business.AppBackupHelper;
import com.alsato.boost.appmanager.business.AppManager;
import com.alsato.boost.appmanager.model.AppInfo;
import com.alsato.boost.appmanager.model.AppSizeInfo;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.adapter.AppPagerAdapter;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.alsato.boost.appmanager.ui.fragment.AppListPage;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;
import com.alsato.boost.appmanager.ui.view.AppListHost;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.google.android.material.tabs.TabLayout;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The annotation names the presenter class; presenterDelegate, inherited from the base class,
 * supplies the instance used in onCreate, onActivityResult and the dialogs.
 */
@RequiresPresenter(AppManagerPresenter.class)
public class AppManagerActivity extends ExitOnStopActivity<AppManagerContract.Presenter> implements AppManagerContract.AppManagerView, AppListHost {
    static final ThLogger LOG = ThLogger.forClass(AppManagerActivity.class);
    TitleBar titleBar;
    private TabLayout tabLayout;
    AppPagerAdapter pagerAdapter;
    private Button uninstallButton;
    private Button backupButton;
    private View bottomBarView;
    /**
     * Package names the user has ticked, across all tabs. The selection callback edits it,
     * updateButtons reads its size, and the confirm dialogs read it when their button is pressed.
     * resetSelection empties it whenever a new app list arrives.
     */
    Set<String> selectedPackages = new HashSet<>();
    /**
     * Loading and selectAll flags plus the current app list, read by pages through isLoading,
     * isSelectAll and getAppList.
     */
    ViewState state = new ViewState();
    /**
     * When true, both onResume and onDestroy open the permission guide.
     */
    public boolean adShown = false;
    /**
     * Gives list adapters direct access to selectedPackages. select and deselect return the Set
     * results, so false means the package was already selected or already absent. The callback
     * does not touch the buttons; refreshOtherTabs does that.
     */
    private final AppListAdapter.SelectionCallback selectionCallback = new AppListAdapter.SelectionCallback() {
        @Override
        public final boolean isSelected(String packageName) {
            return AppManagerActivity.this.selectedPackages.contains(packageName);
        }

        @Override
        public final boolean deselect(String packageName) {
            return AppManagerActivity.this.selectedPackages.remove(packageName);
        }

        @Override
        public final boolean select(String packageName) {
            return AppManagerActivity.this.selectedPackages.add(packageName);
        }
    };
    /**
     * Only page selection is handled: it re-evaluates the bottom bar and button state for the
     * newly selected tab.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int position) {
            AppManagerActivity.this.updatePageSelection(position);
        }

        @Override
        public final void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int position) {
        }
    };
    private final TitleBar.TitleModeChangedListener titleModeListener = new TitleBar.TitleModeChangedListener() {
        @Override
        public final void onTitleModeChanged(TitleBar.TitleMode mode) {
            // Returning to view mode drops the search: the title bar text is cleared and every
            // page, visible or not, refilters with a null query.
            if (mode == TitleBar.TitleMode.View) {
                AppManagerActivity.this.titleBar.setSearchText(null);
                AppPagerAdapter adapter = AppManagerActivity.this.pagerAdapter;
                int size = adapter.pages.size();
                for (int i = 0; i < size; i++) {
                    AppListPage page = adapter.pages.get(i);
                    page.searchText = null;
                    page.adapter.getFilter().filter(page.searchText);
                }
                return;
            }
            if (mode == TitleBar.TitleMode.Search) {
                AppManagerActivity.LOG.logDebug("onTitle Mode changed to search");
            } else {
                // Any mode other than View or Search closes the activity.
                AppManagerActivity.this.finish();
            }
        }
    };

    @Override
    public final void onAppLoadStarted() {
        // The flag is set before notifying, so a page that calls isLoading during the notification
        // sees the new value.
        this.state.loading = true;
        this.pagerAdapter.notifyLoadingStateChanged();
    }

    @Override
    public final void onAppLoadFinished() {
        this.state.loading = false;
        this.pagerAdapter.notifyLoadingStateChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a6);
        this.selectedPackages = new HashSet();
        ArrayList arrayList = new ArrayList();
        // The single right-hand title button switches the title bar into search mode.
        arrayList.add(new TitleBar.ButtonItem(new TitleBar.IconInfo(R.drawable.ie), new TitleBar.TextInfo(R.string.tc), new TitleBar.OnTitleButtonClickListener() {
            @Override
            public final void onTitleButtonClick() {
                AppManagerActivity.this.titleBar.setTitleMode(TitleBar.TitleMode.Search);
            }
        }));
        this.titleBar = (TitleBar) findViewById(R.id.rc);
        this.titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.w7).setRightButtons(arrayList).setSearchTextChangedListener(new TitleBar.SearchTextChangedListener() {
            @Override
            public final void onSearchTextChanged(String text) {
                AppManagerActivity.LOG.logDebug("onSearchTextChanged : ".concat(String.valueOf(text)));
                // The query goes to every page, not only the visible one, so switching tabs keeps
                // the same filter.
                AppPagerAdapter adapter = AppManagerActivity.this.pagerAdapter;
                int size = adapter.pages.size();
                for (int i = 0; i < size; i++) {
                    AppListPage page = adapter.pages.get(i);
                    page.searchText = text;
                    page.adapter.getFilter().filter(page.searchText);
                }
            }
        }).setSearchBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppManagerActivity.this.titleBar.setTitleMode(TitleBar.TitleMode.View);
            }
        }).setSearchButtonClickListener(new TitleBar.OnTitleButtonClickListener() {
            @Override
            public final void onTitleButtonClick() {
                AppManagerActivity.this.titleBar.setTitleMode(TitleBar.TitleMode.Search);
            }
        }).setTitleModeChangedListener(this.titleModeListener).apply();
        ViewPager viewPager = (ViewPager) findViewById(R.id.xh);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on tab switches.
        viewPager.setOffscreenPageLimit(3);
        this.pagerAdapter = new AppPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.tabLayout = (TabLayout) findViewById(R.id.rr);
        this.tabLayout.setupWithViewPager(viewPager);
        this.bottomBarView = findViewById(R.id.k6);
        this.uninstallButton = (Button) findViewById(R.id.cj);
        this.uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Freed space is summed only under the Updated filter, and packages without size
                // info add nothing. With two selected apps sized 10 MB and unknown, the total is
                // 10 MB; under any other filter it stays 0 and the dialog shows only the count.
                long totalSize = 0;
                Set<String> set = AppManagerActivity.this.selectedPackages;
                // An empty selection shows no dialog; the button is normally disabled then anyway.
                if (set != null && set.size() > 0) {
                    AppManager appManager = AppManager.getInstance();
                    if (appManager.filterType == AppManager.AppFilterType.Updated) {
                        for (String packageName : set) {
                            AppSizeInfo sizeInfo = appManager.getSizeInfo(packageName);
                            if (sizeInfo != null) {
                                totalSize += sizeInfo.size;
                            }
                        }
                    }
                    UninstallConfirmDialogFragment.newInstance(set.size(), totalSize).showSafely(AppManagerActivity.this, "uninstall_confirm_dialog");
                }
            }
        });
        // Both buttons start disabled; updateButtons enables them once something is selected.
        this.uninstallButton.setEnabled(false);
        this.backupButton = (Button) findViewById(R.id.bm);
        this.backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Set<String> set = AppManagerActivity.this.selectedPackages;
                if (set != null && set.size() > 0) {
                    // The dialog is given only the count; the set itself is read again from the
                    // activity when the user confirms.
                    BackupConfirmDialogFragment.newInstance(set.size()).showSafely(AppManagerActivity.this, "backup_confirm_dialog");
                }
            }
        });
        this.backupButton.setEnabled(false);
        resetSelection();
        presenterDelegate.getPresenter().loadApps();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs the bottom bar and buttons with the selected tab on every start, since the page
        // change listener fires only when the tab changes.
        updatePageSelection(this.tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adShown) {
            PermissionHelper.openPermissionGuide(this);
        }
    }

    @Override
    public void onDestroy() {
        if (this.adShown) {
            PermissionHelper.openPermissionGuide(this);
        }
        super.onDestroy();
    }

    /**
     * Empties the selection, then brings the button labels and every page in line with it.
     */
    private void resetSelection() {
        this.selectedPackages.clear();
        updateButtons();
        this.pagerAdapter.notifyAppListChanged();
    }

    private void updatePageSelection(int position) {
        // Positions outside TABS and tabs whose page getPage does not return leave the bar and
        // buttons unchanged.
        if (position >= AppPagerAdapter.TABS.length || this.pagerAdapter.getPage(position) == null) {
            return;
        }
        // The bar hides only on that one tab, and only while selectAll is on.
        if (this.state.selectAll && position == AppPagerAdapter.getHiddenBarTabIndex()) {
            this.bottomBarView.setVisibility(View.GONE);
        } else {
            this.bottomBarView.setVisibility(View.VISIBLE);
        }
        updateButtons();
    }

    @Override
    public final void setAppList(List<AppInfo> list) {
        // A new list always discards the previous selection, so stale package names cannot reach
        // uninstall or backup.
        this.state.appList = list;
        resetSelection();
    }

    @Override
    public final void onSelectAll() {
        setSelectAll(true);
    }

    private void setSelectAll(boolean selectAll) {
        // The flag is stored before the adapter is told, so pages reading isSelectAll see the new
        // value.
        this.state.selectAll = selectAll;
        this.pagerAdapter.notifySelectAllChanged();
    }

    @Override
    public final void onDeselectAll() {
        setSelectAll(false);
    }

    @Override
    public void onBackPressed() {
        // In search mode Back only leaves search, which through titleModeListener also clears the
        // query; otherwise it closes as usual.
        if (this.titleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            this.titleBar.setTitleMode(TitleBar.TitleMode.View);
        } else {
            super.onBackPressed();
        }
    }

    private void updateButtons() {
        // With 3 packages selected, the uninstall label is R.string.yo formatted with 3 and both
        // buttons are enabled; with none, it falls back to R.string.yn and both are disabled.
        if (this.selectedPackages != null && this.selectedPackages.size() > 0) {
            this.uninstallButton.setText(getString(R.string.yo, new Object[]{Integer.valueOf(this.selectedPackages.size())}));
            this.uninstallButton.setEnabled(true);
            this.backupButton.setEnabled(true);
            return;
        }
        this.uninstallButton.setText(getString(R.string.yn));
        this.uninstallButton.setEnabled(false);
        this.backupButton.setEnabled(false);
    }

    @Override
    public final void refreshOtherTabs() {
        int selectedTabPosition = this.tabLayout.getSelectedTabPosition();
        // Does nothing while the selected tab has no page yet. Otherwise the buttons are refreshed
        // and every page except the current one is told to redraw.
        AppListPage currentPage = this.pagerAdapter.getPage(selectedTabPosition);
        if (currentPage != null) {
            updateButtons();
            AppPagerAdapter adapter = this.pagerAdapter;
            int size = adapter.pages.size();
            for (int i = 0; i < size; i++) {
                AppListPage page = adapter.pages.get(i);
                if (page != currentPage) {
                    page.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final boolean isLoading() {
        return this.state.loading;
    }

    @Override
    public final boolean isSelectAll() {
        return this.state.selectAll;
    }

    @Override
    public final List<AppInfo> getAppList() {
        return this.state.appList;
    }

    @Override
    public final AppListAdapter.SelectionCallback getSelectionCallback() {
        return this.selectionCallback;
    }

    @Override
    public final void requestUninstall(String packageName) {
        // Builds a "package:" URI for the given name, the form the system delete action expects.
        Uri uri = Uri.parse("package:".concat(String.valueOf(packageName)));
        // Result code 1 routes the return to onActivityResult.
        startActivityForResult(new Intent("android.intent.action.DELETE", uri), 1);
    }

    @Override
    public final void shareText(String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        startActivity(intent);
    }

    @Override
    public final void showBackupProgress(String title, int total) {
        // For more than one app the message starts at item 1 of total, e.g. 1 of 4 through
        // R.string.b1; a single app uses R.string.b2 without counts.
        String message = total > 1 ? getString(R.string.b1, new Object[]{Integer.valueOf(1), Integer.valueOf(total)}) : getString(R.string.b2);
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(this).setMessage(message);
        // The progress dialog cannot be dismissed by the user; it is closed only by
        // showBackupResult.
        builder.params.cancelable = false;
        // This tag is the key updateBackupProgress and showBackupResult use to find the same
        // dialog.
        builder.setTitle(title).show(getSupportFragmentManager(), "backup_apk_progress_dialog");
    }

    @Override
    public final void updateBackupProgress(int current, int total) {
        // If the progress dialog is not showing, the update is dropped silently.
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("backup_apk_progress_dialog");
        if (!(dialogFragment instanceof ProgressDialogFragment)) {
            return;
        }
        ProgressDialogFragment fragment = (ProgressDialogFragment) dialogFragment;
        // Same rule as showBackupProgress: 2 of 5 is shown through R.string.b1, while a total of 1
        // keeps R.string.b2.
        String message = total > 1 ? getString(R.string.b1, new Object[]{Integer.valueOf(current), Integer.valueOf(total)}) : getString(R.string.b2);
        // Both the stored params and the visible view are updated, so the params keep the latest
        // message along with the view.
        fragment.params.message = message;
        fragment.messageView.setText(fragment.params.message);
    }

    @Override
    public final void showBackupResult(boolean success, int successCount, int totalCount) {
        // The progress dialog is closed before the result dialog is shown, so the two never stack.
        FormatUtils.dismissDialog(this, "backup_apk_progress_dialog");
        BackupResultDialogFragment.newInstance(success, successCount, totalCount).showSafely(this, "backup_apk_result_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // request code 1 is the uninstall screen started in requestUninstall
        if (1 == requestCode) {
            // The list is refreshed whatever resultCode the uninstall screen returned, since the
            // activity cannot tell from it which apps were removed.
            presenterDelegate.getPresenter().refreshApps();
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final Context getActivityContext() {
        return this;
    }

    /**
     * Summarises a finished backup: how many apps succeeded or failed, plus the backup folder
     * path.
     */
    public static final class BackupResultDialogFragment extends BaseDialogFragment {
        /**
         * Values travel in arguments so the dialog can be rebuilt with the same content if the
         * fragment is recreated.
         */
        public static BackupResultDialogFragment newInstance(boolean success, int successCount, int totalCount) {
            BackupResultDialogFragment backupResultDialogFragment = new BackupResultDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("RESULT", success);
            bundle.putInt("SUCCESS_COUNT", successCount);
            bundle.putInt("TOTAL_COUNT", totalCount);
            backupResultDialogFragment.setArguments(bundle);
            return backupResultDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            Bundle bundle = getArguments();
            FragmentActivity activity = getActivity();
            // Without arguments the normal dialog is not built, and an empty dialog is returned instead.
            if (bundle == null) {
                return createEmptyDialog();
            }
            boolean success = bundle.getBoolean("RESULT");
            int successCount = bundle.getInt("SUCCESS_COUNT");
            int totalCount = bundle.getInt("TOTAL_COUNT");
            View contentView = View.inflate(activity, R.layout.cl, null);
            TextView resultView = (TextView) contentView.findViewById(R.id.sv);
            ((TextView) contentView.findViewById(R.id.su)).setText(getString(R.string.b6, new Object[]{AppBackupHelper.getBackupDirPath()}));
            if (success) {
                resultView.setText(getString(R.string.b7, new Object[]{Integer.valueOf(successCount)}));
            } else {
                // On failure the count shown is the number that failed: a total of 5 with 3
                // successes shows 2.
                resultView.setText(getString(R.string.b4, new Object[]{Integer.valueOf(totalCount - successCount)}));
            }
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity()).setTitle(R.string.is);
            builder.customView = contentView;
            // A null listener means the positive button only closes the dialog.
            return builder.setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null).create();
        }
    }

    /**
     * Asks the user to confirm a bulk backup of the selected apps.
     */
    public static final class BackupConfirmDialogFragment extends BaseDialogFragment {
        public static BackupConfirmDialogFragment newInstance(int count) {
            BackupConfirmDialogFragment backupConfirmDialogFragment = new BackupConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BACKUP_APPS_COUNT", count);
            backupConfirmDialogFragment.setArguments(bundle);
            return backupConfirmDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            Bundle bundle = getArguments();
            if (getActivity() == null || bundle == null) {
                return createEmptyDialog();
            }
            // The count comes from the arguments and is used only for the message text.
            String message = getString(R.string.hk, new Object[]{Integer.valueOf(bundle.getInt("BACKUP_APPS_COUNT"))});
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity()).setTitle(R.string.b3);
            builder.message = message;
            return builder.setPositiveButton(R.string.b3, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    FragmentActivity activity = BackupConfirmDialogFragment.this.getActivity();
                    if (!(activity instanceof AppManagerActivity)) {
                        return;
                    }
                    AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
                    // The set is read at click time, so it reflects the activity's current
                    // selection rather than the count captured when the dialog was created.
                    Set<String> set = appManagerActivity.selectedPackages;
                    AppManagerActivity.LOG.logWarn("backup selectedPackages: " + (set != null ? set.size() : 0));
                    if (set != null) {
                        ((AppManagerContract.Presenter) appManagerActivity.presenterDelegate.getPresenter()).backupApps(set);
                    }
                }
            }).setNegativeButton(R.string.cc, (DialogInterface.OnClickListener) null).create();
        }
    }

    /**
     * Asks the user to confirm uninstalling the selected apps, adding the space that would be
     * freed when it is known.
     */
    public static final class UninstallConfirmDialogFragment extends BaseDialogFragment {
        public static UninstallConfirmDialogFragment newInstance(int count, long freeUpSize) {
            UninstallConfirmDialogFragment uninstallConfirmDialogFragment = new UninstallConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("UNINSTALL_APPS_COUNT", count);
            bundle.putLong("FREE_UP_SPACE_SIZE", freeUpSize);
            uninstallConfirmDialogFragment.setArguments(bundle);
            return uninstallConfirmDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            Bundle bundle = getArguments();
            if (getActivity() == null || bundle == null) {
                return createEmptyDialog();
            }
            int count = bundle.getInt("UNINSTALL_APPS_COUNT");
            long freeUpSize = bundle.getLong("FREE_UP_SPACE_SIZE");
            // With a positive size the count text and the freed size text are joined and parsed as
            // HTML, so markup in those strings is rendered; with 0 the plain count text is shown
            // instead.
            CharSequence message = freeUpSize > 0 ? Html.fromHtml(getString(R.string.ij, new Object[]{Integer.valueOf(count)}) + getString(R.string.vh, new Object[]{SizeFormatter.formatSize(freeUpSize)})) : getString(R.string.ij, new Object[]{Integer.valueOf(count)});
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity()).setTitle(R.string.yn);
            builder.message = message;
            return builder.setPositiveButton(R.string.yn, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    FragmentActivity activity = UninstallConfirmDialogFragment.this.getActivity();
                    if (!(activity instanceof AppManagerActivity)) {
                        return;
                    }
                    AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
                    // As with backup, the live selection is passed, not the count stored in the
                    // arguments.
                    Set<String> set = appManagerActivity.selectedPackages;
                    AppManagerActivity.LOG.logWarn("uninstall selectedPackages: " + (set != null ? set.size() : 0));
                    if (set != null) {
                        ((AppManagerContract.Presenter) appManagerActivity.presenterDelegate.getPresenter()).uninstallApps(set);
                    }
                }
            }).setNegativeButton(R.string.cc, (DialogInterface.OnClickListener) null).create();
        }
    }

    /**
     * Shows one app's icon, name, package, size, date and version, with buttons to back up, open
     * system settings, share or uninstall it.
     */
    public static final class AppDetailDialogFragment extends BaseDialogFragment {
        /**
         * Only the package name, date, version and name are copied into arguments; the rest is
         * looked up again when the dialog is built.
         */
        public static AppDetailDialogFragment newInstance(AppInfo appInfo) {
            AppDetailDialogFragment appDetailDialogFragment = new AppDetailDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("APP_PKG_NAME", appInfo.packageName);
            bundle.putLong("APP_DATE", appInfo.date);
            bundle.putString("APP_VERSION", appInfo.versionName);
            bundle.putString("APP_NAME", appInfo.appName);
            appDetailDialogFragment.setArguments(bundle);
            return appDetailDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            Bundle bundle = getArguments();
            FragmentActivity activity = getActivity();
            // Needs AppManagerActivity for its presenter and selectAll state. Otherwise an empty dialog is
            // returned.
            if (bundle == null || !(activity instanceof AppManagerActivity)) {
                return createEmptyDialog();
            }
            final AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
            final String packageName = bundle.getString("APP_PKG_NAME");
            long date = bundle.getLong("APP_DATE");
            String appName = bundle.getString("APP_NAME");
            String versionName = bundle.getString("APP_VERSION");
            // A minimal AppInfo with only the package name, used as the Glide model for the icon
            // and for the size lookup.
            AppInfo appInfo = new AppInfo(packageName);
            View contentView = View.inflate(getActivity(), R.layout.cm, null);
            ImageView iconView = (ImageView) contentView.findViewById(R.id.h6);
            TextView nameView = (TextView) contentView.findViewById(R.id.sn);
            TextView packageNameView = (TextView) contentView.findViewById(R.id.uh);
            TextView sizeView = (TextView) contentView.findViewById(R.id.so);
            TextView dateView = (TextView) contentView.findViewById(R.id.sl);
            TextView versionView = (TextView) contentView.findViewById(R.id.sp);
            ((GlideRequestManager) Glide.with((Activity) activity)).loadObject(appInfo).into(iconView);
            nameView.setText(appName);
            packageNameView.setText(packageName);
            // The stored date is shown as a time relative to now.
            dateView.setText(FormatUtils.formatRelativeTime(activity, date));
            versionView.setText(versionName);
            // A known size is formatted; otherwise the text depends on selectAll, choosing between
            // R.string.al and R.string.ak.
            AppSizeInfo sizeInfo = AppManager.getInstance().getSizeInfo(appInfo.packageName);
            if (sizeInfo != null) {
                sizeView.setText(SizeFormatter.formatSize(sizeInfo.size));
            } else if (appManagerActivity.state.selectAll) {
                sizeView.setText(R.string.al);
            } else {
                sizeView.setText(R.string.ak);
            }
            contentView.findViewById(R.id.vy).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Backs up this single app through the presenter, then closes the dialog.
                    appManagerActivity.presenterDelegate.getPresenter().backupApp(packageName);
                    AppDetailDialogFragment.this.dismiss();
                }
            });
            contentView.findViewById(R.id.x4).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens the system details screen for this package.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The settings screen opens in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appManagerActivity.startActivity(intent);
                    AppDetailDialogFragment.this.dismiss();
                }
            });
            contentView.findViewById(R.id.x3).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ((AppManagerContract.Presenter) appManagerActivity.presenterDelegate.getPresenter()).shareApp(packageName);
                    AppDetailDialogFragment.this.dismiss();
                }
            });
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(appManagerActivity);
            // The dialog shows no title; the custom view supplies the app name.
            builder.titleVisibility = View.GONE;
            builder.customView = contentView;
            return builder.setPositiveButton(R.string.yn, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // Uninstall goes through requestUninstall, so the list refresh in
                    // onActivityResult follows as with any other uninstall.
                    appManagerActivity.requestUninstall(packageName);
                }
            }).setNegativeButton(R.string.cc, (DialogInterface.OnClickListener) null).create();
        }
    }

    /**
     * Holds the screen's mutable state in one place; appList stays null until the presenter calls
     * setAppList.
     */
    final class ViewState {
        List<AppInfo> appList;
        boolean loading = false;
        boolean selectAll = false;

        private ViewState() {
        }
    }
}
