/*
 * Runs the app's main tabbed screen and routes launches to feature screens. On a fresh creation,
 * onCreate may add a home-screen shortcut, passes the launching intent to handleIntent, counts the
 * launch, asks the presenter to check whether features are enabled, and checks for an app update.
 * createTabConfig builds the tabs, and which tabs appear depends on MainBoostPageChecker. The
 * presenter calls back through showEmptyView and showItem. Pressing back twice within 3000 ms
 * closes the screen.
 */
package com.alsato.boost.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.AnalyticsHelper;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.main.reminder.MainBoostPageChecker;
import com.alsato.boost.main.ui.contract.PermissionContract;
import com.alsato.boost.main.ui.hiddenapps.HiddenAppsFragment;
import com.alsato.boost.main.ui.hiddenapps.EntryFragment;
import com.alsato.boost.main.ui.hiddenapps.MoreFragment;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisLandingActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.shortcutboost.worker.ShortcutInstaller;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.ui.activity.tabactivity.TabActivityDelegate;
import com.welvelix.common.ui.activity.tabactivity.TabFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(MainPresenter.class)
public class MainActivity extends ExitOnStopActivity<PermissionContract.PermissionPresenter>
                          implements PermissionContract.PermissionView{
    private static final ThLogger logger = ThLogger.forClass(MainActivity.class);

    private boolean intentHandled = false;
    /**
     * Set from SystemClock.elapsedRealtime each time the exit toast is shown, and compared with it
     * on the next back press.
     */
    private long lastBackPressTime = 0;

    /**
     * Tags for the tab items. hiddenAppsTab is also the key getHiddenAppsFragment uses to find
     * that tab's fragment, so the two must stay equal.
     */
    public static String hiddenAppsTab = "HiddenApps";
    public static String entryTab = "Entry";
    public static String advancedTab = "Advanced";
    public static String moreTab = "More";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShortcutInstaller shortcutInstaller = new ShortcutInstaller(this);
        if (shortcutInstaller.shouldCreateShortcut()) {
            // Before Android O the legacy shortcut is added straight away. This happens on every
            // onCreate where shouldCreateShortcut is true, including a recreation from saved
            // state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ShortcutInstaller.addLegacyShortcut(this);
                AppSettings.markTriedToAddShortcut(this);
            }
        }

        // setStatusBarColor in showItem only takes effect when the window draws the system bar
        // backgrounds, so this flag is set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Runs only on a fresh start, not after a recreation. That way the launch count, the
        // feature jump and the prompts are not repeated on a rotation.
        if (savedInstanceState == null) {
            boolean jumpToFeatureByIntent = false;
            if (getIntent() != null) {
                jumpToFeatureByIntent = handleIntent(getIntent());
            }
            //Launch Times + 1
            AppSettings.setLaunchTimes(this, AppSettings.getLaunchTimes(this) + 1);

            // The main boost page check runs only when no feature screen is being opened;
            // otherwise the value stays false.
            boolean showMainBoostPage = false;
            if(!jumpToFeatureByIntent) {
                showMainBoostPage = MainBoostPageChecker.getInstance(this).shouldShowMainBoostPage();
            }

            // On Android O and later the shortcut is requested through the manager only when
            // neither a feature screen nor the main boost page is about to show. The
            // shouldCreateShortcut check is made again here.
            if (shortcutInstaller.shouldCreateShortcut()) {
                if (!jumpToFeatureByIntent
                        && !showMainBoostPage) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ShortcutInstaller.addShortcutViaManager(this);
                        AppSettings.markTriedToAddShortcut(this);
                    }
                }
            }

            // The enable-features prompt, where a feature is offered and not yet shown.
            if (!jumpToFeatureByIntent) {
                // The boolean returned here is not used by this method.
                presenterDelegate.getPresenter().isEnabled();
            }

            //检查更新
            UpdateController.checkForUpdate(this);
        }
    }

    /**
     * An intent delivered to the running activity goes through the same dispatch. The jump result
     * is ignored because nothing else depends on it at this point.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.logDebug("==> onNewIntent");
        intentHandled = false;
        handleIntent(intent);
    }

    /**
     * @return 是否需要主动跳转功能页面
     */
    private boolean handleIntent(Intent intent) {
        // Returns true only for the five actions that start a feature activity; actions are
        // matched ignoring case. For example, an action of ACTION_JUMP_FEATURE_PAGE_CPU_COOLER
        // starts CpuCoolerActivity, logs "cpu_cooler" with the "source" extra, and returns true.
        // App lock logs its feature id but returns false. Junk clean and unknown actions return
        // false and log nothing.
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        String action = intent.getAction();
        logger.logDebug("action: " + action);

        boolean jumpToFeature = true;
        String featureId = null;
        if ("action_jump_feature_page_junk_clean".equalsIgnoreCase(action)) {
            jumpToFeature = false;
        } else if ("action_jump_feature_page_phone_booster".equalsIgnoreCase(action)) {
            startActivity(new Intent(this, ScanMemoryActivity.class));
            featureId = "memory_boost";
        } else if ("action_jump_feature_page_cpu_cooler".equalsIgnoreCase(action)) {
            startActivity(new Intent(this, CpuCoolerActivity.class));
            featureId = "cpu_cooler";
        } else if ("action_jump_feature_page_notification_clean".equalsIgnoreCase(action)) {
            startActivity(new Intent(this, NotificationCleanMainActivity.class));
            featureId = "notification_cleaner";
        } else if ("action_jump_feature_page_network_analysis".equalsIgnoreCase(action)) {
            startActivity(new Intent(this, NetworkAnalysisLandingActivity.class));
            featureId = "network_analysis";
        } else if ("action_jump_feature_page_battery_saver".equalsIgnoreCase(action)) {
            startActivity(new Intent(this, BatterySaverLandingActivity.class));
            featureId = "battery_saver";
        } else if ("action_jump_feature_page_applock".equalsIgnoreCase(action)) {
            jumpToFeature = false;
            featureId = "app_lock";
        } else {
            jumpToFeature = false;
        }

        // Analytics are logged only when a feature id was set, so junk clean and unrecognised
        // actions are not recorded.
        if (!TextUtils.isEmpty(featureId)) {
            AnalyticsHelper.logEnter(featureId, intent.getStringExtra("source"));
        }

        return jumpToFeature;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The permission guide is opened on every resume.
        PermissionHelper.openPermissionGuide(this);
    }

    @Override
    public void onDestroy()
    {
        // Also opened while the activity is being destroyed, before the superclass teardown.
        PermissionHelper.openPermissionGuide(this);
        super.onDestroy();
    }

    @Override
    public final void showEmptyView() {
        // Presenter callback that leaves the tabs and opens the enable-features screen.
        Intent intent = new Intent(this, EnableFeaturesActivity.class);
        startActivity(intent);
    }

    @Override
    public final TabActivityDelegate.TabConfig createTabConfig() {
        return new TabActivityDelegate.TabConfig() {
            @Override
            public final int getLayoutResId() {
                return R.layout.activity_main;
            }

            @Override
            public final int getViewPagerId() {
                return R.id.view_pager;
            }

            @Override
            public final int getTabLayoutId() {
                return R.id.tab_layout;
            }

            @Override
            public final List<TabActivityDelegate.TabItem> getTabItems() {
                // The checker is asked again here, separately from onCreate. The hidden apps tab
                // always comes first, at index 0, which is also the initial tab. It is followed by
                // exactly one of Entry (when the main boost page should show) or More, so the list
                // always has two tabs.
                MainBoostPageChecker mainBoostPageChecker = MainBoostPageChecker.getInstance(MainActivity.this);
                boolean entryTabShowing = mainBoostPageChecker.shouldShowMainBoostPage();

                List<TabActivityDelegate.TabItem> tabList = new ArrayList<>(3);
                tabList.add(new TabActivityDelegate.TabItem(hiddenAppsTab, HiddenAppsFragment.createTabInfo(), HiddenAppsFragment.class));
                if (entryTabShowing) {
                    tabList.add(new TabActivityDelegate.TabItem(entryTab, EntryFragment.createTabInfo(), EntryFragment.class));
                }
                if (!entryTabShowing) {
                    tabList.add(new TabActivityDelegate.TabItem(moreTab, MoreFragment.createTabInfo(), MoreFragment.class));
                }

                return tabList;
            }

            @Override
            public final int getInitialTabIndex() {
                return 0;
            }

            @Override
            public final boolean isScrollable() {
                return false;
            }

            @Override
            public final int getOffscreenPageLimit() {
                // A limit of 3 is more than the two tabs built above, so every tab's fragment
                // stays alive while the user switches between them.
                return 3;
            }

            @Override
            public final boolean isSwipeEnabled() {
                return true;
            }

            @Override
            public final boolean isTitleShown() {
                return false;
            }

            @Override
            public final boolean isIndicatorHidden() {
                return false;
            }
        };
    }

    @Override
    public final void showItem(MemoryUsageColors.ColorScheme scheme) {
        // The status bar takes the scheme's first color. Before Lollipop this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(scheme.first);
        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses no more than 3000 ms apart. Example: a press at 10000 shows the
        // toast and stores 10000; a press at 12500 gives 2500 and finishes; a press at 13500
        // instead gives 3500, so the toast shows again and 13500 becomes the new timestamp. The
        // superclass handler is never called.
        if (SystemClock.elapsedRealtime() - lastBackPressTime <= 3000) {
            finish();
        } else {
            Toast.makeText(this, R.string.toast_press_again_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Looks the fragment up by its tab tag and casts it. Returns null when the adapter has not
     * created that fragment.
     */
    public final HiddenAppsFragment getHiddenAppsFragment() {
        TabFragment tab = getTabActivity().tabAdapter.getTabFragment(MainActivity.hiddenAppsTab);
        if (tab != null) {
            return (HiddenAppsFragment) tab;
        } else {
            return null;
        }
    }

    @Override
    public final Context getContext() {
        // Hands the activity itself to the presenter as its context.
        return this;
    }
}
