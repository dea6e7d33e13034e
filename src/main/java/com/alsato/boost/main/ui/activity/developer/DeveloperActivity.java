/*
 * Presents a developer screen made of four ThinkList sections: build and install info, debug
 * switches, optimize tools, and links to per-module developer screens. setupInfoList,
 * setupDebugList and setupOptimizeList each rebuild their section from the values stored now and
 * install a fresh adapter, so any code that changes a stored value calls the matching setup method
 * again to refresh that section. Every item reports its numeric id to one of two shared listeners,
 * which switch on that id to store a value, open a dialog or start another activity. The nested
 * dialog fragments cast their host to DeveloperActivity, write through AppSettings or
 * AutoBoostSettings and then call back into a setup method. Some actions end the process with
 * Process.killProcess right after writing a value.
 */
package com.alsato.boost.main.ui.activity.developer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.ads.ui.activity.AdsDeveloperActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateDeveloperActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorDeveloperActivity;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.common.glide.AlsaToGlideModule;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.cpucooler.CpuCoolerPrefs;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.phoneboost.BoostHistory;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoDeveloperActivity;
import com.welvelix.apphider.activities.debug.MiscInfoDebugActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.apphider.R;
import com.welvelix.apphider.ui.activities.AppHiderDeveloperActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.permissionguide.helper.PermissionGuideHelper;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the developer lists and the dialogs below. It exits through ExitOnStopActivity's behaviour
 * when stopped, and its state lives only in the stored settings plus the pendingLogReset flag.
 */
public class DeveloperActivity extends ExitOnStopActivity {
    /**
     * Item ids. Both listeners switch on these values, so every id must stay distinct across all
     * four lists. If two items shared a value, a click on one would run the other's branch.
     */
    private static final int THINK_LIST_ITEM_ID_INSTALL_TIME = 1;
    private static final int THINK_LIST_ITEM_ID_USER_RANDOM_NUM = 2;
    private static final int THINK_LIST_ITEM_ID_TEST_GTM = 3;
    private static final int THINK_LIST_ITEM_ID_DAILY_TEST_GTM = 4;
    private static final int THINK_LIST_ITEM_ID_MISC_INFOS = 6;
    private static final int THINK_LIST_ITEM_ID_ENABLE_DEBUG = 101;
    private static final int THINK_LIST_ITEM_ID_USE_FAKE_REGION = 102;
    private static final int THINK_LIST_ITEM_ID_CLEAR_GLIDE_DISK_CACHE = 103;
    private static final int THINK_LIST_ITEM_ID_USE_STAGING_SERVER = 104;
    private static final int THINK_LIST_ITEM_ID_CAUSE_A_CRASH = 105;
    private static final int THINK_LIST_ITEM_ID_OPEN_USAGE_SETTING = 106;
    private static final int THINK_LIST_ITEM_ID_OPEN_NOTIFICATION_ACCESS_SETTING = 107;
    private static final int THINK_LIST_ITEM_ID_RESET_OPTIMIZE_RECORD = 201;
    private static final int THINK_LIST_ITEM_ID_ALWAYS_OPTIMIZE = 202;
    private static final int THINK_LIST_ITEM_ID_VIEW_PROMOTION_APP_WALL = 203;
    private static final int THINK_LIST_ITEM_ID_RESET_ENABLE_FEATURES_PAGE = 205;
    private static final int THINK_LIST_ITEM_ID_CLEAR_SAVED_SIZE_SUM = 206;
    private static final int THINK_LIST_ITEM_ID_START_AUTO_CLEAN_INTERVAL_SETTING = 207;
    private static final int THINK_LIST_ITEM_ID_CHANGE_NC_DEBUG = 208;
    private static final int THINK_LIST_ITEM_ID_ALWAYS_ADD_SHORTCUT = 209;
    private static final int THINK_LIST_ITEM_ID_MAIN_AUTO_APP_HIDER = 301;
    private static final int THINK_LIST_ITEM_ID_MAIN_FILE_GUARD = 302;
    private static final int THINK_LIST_ITEM_ID_VIEW_ADS_DEBUG = 303;
    private static final int THINK_LIST_ITEM_ID_MAIN_SIMILAR_PHOTOS = 304;
    private static final int THINK_LIST_ITEM_ID_MAIN_CHARGE_MONITOR = 305;
    private static final int THINK_LIST_ITEM_ID_MAIN_HIBERNATE_APPS = 306;
    private static final int THINK_LIST_ITEM_ID_APP_HIDER = 307;

    /**
     * Set to true only when the usage setting is opened and never set back to false. After that,
     * every onResume and the final onDestroy dismiss the permission guide.
     */
    private boolean pendingLogReset = false;

    /**
     * Shared click handler for every clickable item in all four lists. It receives the item id and
     * runs the branch for that id. An id with no case does nothing.
     */
    private ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int i) {
            switch (i) {
                case THINK_LIST_ITEM_ID_INSTALL_TIME:
                    // The fragment tag lets the fragment manager find and restore this dialog on
                    // its own.
                    InstallTimeDialogFragment.newInstance().show(getSupportFragmentManager(), "InstallTimeDialogFragment");
                    break;
                case THINK_LIST_ITEM_ID_USER_RANDOM_NUM:
                    // The current stored number is passed in so the picker opens on it rather than
                    // on zero.
                    UserRandomNumberDialogFragment.newInstance(AppSettings.getUserRandomNumber(DeveloperActivity.this)).show(getSupportFragmentManager(), "UserRandomNumberDialogFragment");
                    break;
                case THINK_LIST_ITEM_ID_TEST_GTM:
                    // Shows a toast at once, then rebuilds the info list after 2000 ms.
                    Toast.makeText(DeveloperActivity.this, "Refreshing GTM...", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // The activity may be finished during the delay. Rebuilding would then
                            // look up views of a destroyed activity, so the task returns early.
                            if (DeveloperActivity.this.isDestroyed()) {
                                return;
                            }
                            setupInfoList();
                        }
                    }, 2000);
                    break;
                case THINK_LIST_ITEM_ID_MISC_INFOS:
                    Intent intent = new Intent(DeveloperActivity.this, MiscInfoDebugActivity.class);
                    startActivity(intent);
                    break;
                case THINK_LIST_ITEM_ID_CLEAR_GLIDE_DISK_CACHE:
                    // The cache clear runs as an async task. The toast below appears at once,
                    // before the task has finished.
                    com.welvelix.common.AsyncTaskHelper.execute(new AlsaToGlideModule.ClearCacheTask(DeveloperActivity.this), new Void[0]);
                    Toast.makeText(DeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
                    break;
                case THINK_LIST_ITEM_ID_CAUSE_A_CRASH:
                    // Makes Crashlytics raise a crash. Nothing else in this handler runs after it.
                    Crashlytics.getInstance().crash();
                    break;
                case THINK_LIST_ITEM_ID_OPEN_USAGE_SETTING:
                    // The flag must be set before leaving for the system screen, so that onResume
                    // dismisses the permission guide once the user comes back.
                    pendingLogReset = true;
                    PermissionHelper.requestUsagePermission(DeveloperActivity.this);
                    break;
                case THINK_LIST_ITEM_ID_RESET_OPTIMIZE_RECORD:
                    resetOptimizeRecord();
                    break;
                case THINK_LIST_ITEM_ID_OPEN_NOTIFICATION_ACCESS_SETTING:
                    BindNotificationDialogActivity.start(DeveloperActivity.this);
                    break;
                case THINK_LIST_ITEM_ID_RESET_ENABLE_FEATURES_PAGE:
                    // The auto boost and charge monitor prompt flags are cleared, so the enable
                    // features page counts as not yet shown.
                    AppSettings.setShownEnablePromptForAutoBoost(getApplicationContext(), false);
                    AppSettings.setShownEnablePromptForChargeMonitor(getApplicationContext(), false);
                    Toast.makeText(getApplicationContext(), "Cleared!", Toast.LENGTH_SHORT).show();
                    break;
                case THINK_LIST_ITEM_ID_CLEAR_SAVED_SIZE_SUM:
                    // The sum is reset first and the optimize list is rebuilt afterwards, so the
                    // item's value shows the new total.
                    AppSettings.resetSavedSpaceSum(DeveloperActivity.this);
                    setupOptimizeList();
                    break;
                case THINK_LIST_ITEM_ID_START_AUTO_CLEAN_INTERVAL_SETTING:
                    // showSafely receives the activity and the tag in place of a fragment manager.
                    AutoBoostIntervalDialogFragment.newInstance().showSafely(DeveloperActivity.this, "ChangeAutoBoostIntervalDialogFragment");
                    break;
                case THINK_LIST_ITEM_ID_CHANGE_NC_DEBUG:
                    // Reads the stored flag and writes its inverse, so each click flips it. For
                    // example, false becomes true.
                    boolean isNotificationDebugEnabled = NotificationUtils.isDebugEnabled(DeveloperActivity.this);
                    NotificationUtils.setDebugEnabled(DeveloperActivity.this, !isNotificationDebugEnabled);
                    // The optimize list is rebuilt 500 ms later, so the item's value text ("true"
                    // or "false") shows the flipped flag.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            setupOptimizeList();
                        }
                    }, 500L);
                    break;
                case THINK_LIST_ITEM_ID_VIEW_ADS_DEBUG:
                    Intent intent1 = new Intent(DeveloperActivity.this, AdsDeveloperActivity.class);
                    startActivity(intent1);
                    break;
                case THINK_LIST_ITEM_ID_MAIN_AUTO_APP_HIDER:
                case THINK_LIST_ITEM_ID_MAIN_FILE_GUARD:
                    break;
                case THINK_LIST_ITEM_ID_MAIN_SIMILAR_PHOTOS:
                    Intent intent2 = new Intent(DeveloperActivity.this, SimilarPhotoDeveloperActivity.class);
                    startActivity(intent2);
                    break;
                case THINK_LIST_ITEM_ID_MAIN_CHARGE_MONITOR:
                    Intent intent3 = new Intent(DeveloperActivity.this, ChargeMonitorDeveloperActivity.class);
                    startActivity(intent3);
                    break;
                case THINK_LIST_ITEM_ID_MAIN_HIBERNATE_APPS:
                    Intent intent4 = new Intent(DeveloperActivity.this, HibernateDeveloperActivity.class);
                    startActivity(intent4);
                    break;
                case THINK_LIST_ITEM_ID_APP_HIDER:
                    Intent intent5 = new Intent(DeveloperActivity.this, AppHiderDeveloperActivity.class);
                    startActivity(intent5);
                    break;
            }
        }
    };

    /**
     * Shared toggle handler. onToggleButtonSwitched receives the new state in isToggleOn.
     */
    private ToggleItem.ToggleButtonClickListener toggleButtonClickListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final void onToggleButtonSwitched(int id, boolean isToggleOn) {
            // isToggleOn holds the new state after the switch, and each case stores that value as
            // it is.
            switch (id) {
                case THINK_LIST_ITEM_ID_DAILY_TEST_GTM:
                    AppSettings.setGtmTestEnabled(DeveloperActivity.this, isToggleOn);
                    // Ends the process right after storing the flag, so nothing later in this
                    // screen runs.
                    Process.killProcess(Process.myPid());
                    break;
                case THINK_LIST_ITEM_ID_ENABLE_DEBUG:
                    // The flag is stored, and ThLogger is also switched at once, so logging
                    // changes without a restart.
                    AppSettings.setDebugEnabled(DeveloperActivity.this, isToggleOn);
                    if (isToggleOn) {
                        ThLogger.enableAllLogs();
                        break;
                    } else {
                        ThLogger.disableAllLogs();
                        break;
                    }
                case THINK_LIST_ITEM_ID_USE_FAKE_REGION:
                    // Only switching off is handled here: the fake region is cleared to null, and
                    // setupDebugList rebuilds the toggle from the now empty value. Switching on
                    // goes through the dialog opened in onClickToggle handling below.
                    if (!isToggleOn) {
                        AppSettings.setFakeRegion(DeveloperActivity.this, null);
                        setupDebugList();
                        break;
                    }
                    break;
                case THINK_LIST_ITEM_ID_USE_STAGING_SERVER:
                    AppSettings.setUseStagingServer(DeveloperActivity.this, isToggleOn);
                    break;
                case THINK_LIST_ITEM_ID_ALWAYS_OPTIMIZE:
                    AppSettings.setAlwaysOptimizeEnabled(DeveloperActivity.this, isToggleOn);
                    break;
                case THINK_LIST_ITEM_ID_ALWAYS_ADD_SHORTCUT:
                    AppSettings.setAlwaysAddShortcutEnabled(DeveloperActivity.this, isToggleOn);
                    break;


            }
        }

        @Override
        public final boolean onToggleButtonClicked(int id, boolean isToggleOn) {
            // A click on the fake-region toggle while isToggleOn is false opens the region dialog
            // and returns false. Every other click returns true. The toggle's on state then comes
            // from setupDebugList reading the stored region after the dialog saves one, not from
            // this click.
            if (id != THINK_LIST_ITEM_ID_USE_FAKE_REGION || isToggleOn) {
                return true;
            }
            FakeRegionDialogFragment.newInstance().show(getSupportFragmentManager(), "UseFakeRegionDialogFragment");
            return false;
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ay);

        // Init title bar
        ((TitleBar) findViewById(R.id.rc)).getConfigure().setTitle(TitleBar.TitleMode.View, "Developer")
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                })
                .apply();
        setupInfoList();
        setupDebugList();
        setupOptimizeList();

        // The module list is built only here and never rebuilt, because its six entries show no
        // stored values.
        List<ThinkItem> thinkItemList = new ArrayList<>();

        ClickableThinkItem thinkClearGlideDiskCache = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_APP_HIDER, "AppHider");
        thinkClearGlideDiskCache.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(thinkClearGlideDiskCache);

        ClickableThinkItem mainFileGuard = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_MAIN_FILE_GUARD, "File Guard");
        mainFileGuard.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(mainFileGuard);

        ClickableThinkItem mainSimilarPhotoListItem = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_MAIN_SIMILAR_PHOTOS, "Similar Photos");
        mainSimilarPhotoListItem.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(mainSimilarPhotoListItem);

        ClickableThinkItem mainAdsItem = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_VIEW_ADS_DEBUG, "Ads");
        mainAdsItem.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(mainAdsItem);

        ClickableThinkItem mainChargeMonitorItem = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_MAIN_CHARGE_MONITOR, "Charge Monitor");
        mainChargeMonitorItem.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(mainChargeMonitorItem);

        ClickableThinkItem mainHibernateAppsItem = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_MAIN_HIBERNATE_APPS, "Hibernate Apps");
        mainHibernateAppsItem.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(mainHibernateAppsItem);


        ThinkListAdapter adapter = new ThinkListAdapter(thinkItemList);
        ThinkList thinkList = findViewById(R.id.rx);
        thinkList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingLogReset) {
            PermissionGuideHelper.dismissGuide(this);
        }
    }

    @Override
    public void onDestroy() {
        // The guide is dismissed before super.onDestroy while the activity is still valid, so it
        // does not outlive the screen.
        if (pendingLogReset) {
            PermissionGuideHelper.dismissGuide(this);
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the info section. onCreate, the delayed GTM refresh and both install time dialog
     * choices call it, and each call replaces the whole adapter.
     */
    private void setupInfoList() {
        List<ThinkItem> thinkItemList = new ArrayList<>();

        // This item has no id and no listener, so it only shows its value.
        ClickableThinkItem buildTimeListItem = new ClickableThinkItem(this, "Build Time", getBuildTime());
        thinkItemList.add(buildTimeListItem);

        // Locale.US keeps the digits and separators the same on any device locale. For example, it
        // gives "2020-01-31 13:05:00".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The stored install time is read as milliseconds since the epoch, which is the unit Date
        // expects.
        Date installTime = new Date(AppSettings.getInstallTime(this));
        ClickableThinkItem infoInstallTime = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_INSTALL_TIME, "Install Time");
        infoInstallTime.setValue(simpleDateFormat.format(installTime));
        infoInstallTime.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(infoInstallTime);


        ClickableThinkItem infoUserRandomNum = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_USER_RANDOM_NUM, "User Random Number");
        // Shows the same stored number that the picker dialog edits.
        infoUserRandomNum.setValue(String.valueOf(AppSettings.getUserRandomNumber(this)));
        infoUserRandomNum.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(infoUserRandomNum);

        // This item has no value. Clicking it only shows a toast and then rebuilds this list.
        ClickableThinkItem infoGtmVersion = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_TEST_GTM, "GTM Version");
        infoGtmVersion.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(infoGtmVersion);

        // The toggle starts from the stored flag. Switching it stores the new value and ends the
        // process.
        ToggleItem toggleEnableTestGtm = new ToggleItem(this, THINK_LIST_ITEM_ID_DAILY_TEST_GTM, "Enable Gtm Test", AppSettings.isGtmTestEnabled(this));
        toggleEnableTestGtm.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(toggleEnableTestGtm);

        ClickableThinkItem infoMiscDebug = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_MISC_INFOS, "Misc Infos");
        infoMiscDebug.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(infoMiscDebug);

        // Setting a new adapter discards the previous items, so no stale ToggleItem state survives
        // a rebuild.
        ThinkList thinkList = findViewById(R.id.ry);
        thinkList.setAdapter(new ThinkListAdapter(thinkItemList));
    }

    /**
     * Formats one fixed millisecond constant in the same pattern as the install time, so every
     * call returns the same string.
     */
    private static String getBuildTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return simpleDateFormat.format(new Date(1619763965003L));
    }

    /**
     * Rebuilds the debug section. It is called from onCreate, from the fake region toggle being
     * switched off, and from the fake region dialog after it saves a value.
     */
    private void setupDebugList() {
        List<ThinkItem> thinkItemList = new ArrayList<>();

        // Enable debug log
        ToggleItem toggleEnableDebugLog = new ToggleItem(this, THINK_LIST_ITEM_ID_ENABLE_DEBUG, "Enable Debug Log", AppSettings.isDebugEnabled(this));
        toggleEnableDebugLog.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(toggleEnableDebugLog);

        // The toggle is on exactly when a non-empty fake region is stored. TextUtils.isEmpty
        // counts null as empty, so the null written on switch off shows as off.
        ToggleItem toggleFakeRegion = new ToggleItem(this, THINK_LIST_ITEM_ID_USE_FAKE_REGION, "Use Fake Region", !TextUtils.isEmpty(AppSettings.getFakeRegion(this)));
        // The comment line under the toggle shows the region string from AppHelper.getRegion.
        toggleFakeRegion.setComment(AppHelper.getRegion(this));
        toggleFakeRegion.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(toggleFakeRegion);

        // Glide
        ClickableThinkItem thinkClearGlideDiskCache = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_CLEAR_GLIDE_DISK_CACHE, "Clear Glide Cache");
        thinkClearGlideDiskCache.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(thinkClearGlideDiskCache);

        ToggleItem toggleUseStagingServer = new ToggleItem(this, THINK_LIST_ITEM_ID_USE_STAGING_SERVER, "Use Staging Server", AppSettings.isUseStagingServer(this));
        toggleUseStagingServer.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(toggleUseStagingServer);

        // Crash
        ClickableThinkItem causeCrash = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_CAUSE_A_CRASH, "Make a Crash");
        causeCrash.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(causeCrash);

        // Usage setting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ClickableThinkItem openUsageSetting = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_OPEN_USAGE_SETTING, "Open System Usage Setting");
            openUsageSetting.setThinkItemClickListener(itemClickListener);
            thinkItemList.add(openUsageSetting);
        }

        ClickableThinkItem openNotificationAccessSetting = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_OPEN_NOTIFICATION_ACCESS_SETTING, "Open Notification Access Setting");
        openNotificationAccessSetting.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(openNotificationAccessSetting);

        ThinkList thinkList = findViewById(R.id.rv);
        thinkList.setAdapter(new ThinkListAdapter(thinkItemList));
    }

    /**
     * Rebuilds the optimize section. It is called from onCreate, after the saved-size sum is
     * reset, 500 ms after the NC debug flip, and from the interval dialog after it saves.
     */
    private void setupOptimizeList() {
        List<ThinkItem> thinkItemList = new ArrayList<>();

        // 重置优化记录
        ClickableThinkItem resetOptimizeRecord = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_RESET_OPTIMIZE_RECORD, "Reset Optimize Record");
        resetOptimizeRecord.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(resetOptimizeRecord);

        // 开启始终优化
        ToggleItem alwaysOptimizeHooper = new ToggleItem(this, THINK_LIST_ITEM_ID_ALWAYS_OPTIMIZE, "Always Do Optimize", AppSettings.isAlwaysOptimizeEnabled(this));
        alwaysOptimizeHooper.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(alwaysOptimizeHooper);

        // 宣传应用墙
        ClickableThinkItem viewPromotionAppWall = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_VIEW_PROMOTION_APP_WALL, "View Promotion AppWall");
        viewPromotionAppWall.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(viewPromotionAppWall);

        ClickableThinkItem resetEnableFeaturesPage = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_RESET_ENABLE_FEATURES_PAGE, "Reset Enable Features Page");
        resetEnableFeaturesPage.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(resetEnableFeaturesPage);

        // 重置优化共清理大小
        ClickableThinkItem clearSavedSizeSumHooper = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_CLEAR_SAVED_SIZE_SUM, "Clear Cleaned Size Sum");
        // The stored saved-space sum is formatted as a size string by SizeFormatter.
        clearSavedSizeSumHooper.setValue(SizeFormatter.formatSize(AppSettings.getSavedSpaceSum(this)));
        clearSavedSizeSumHooper.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(clearSavedSizeSumHooper);

        // 自动Boost调试间隔
        ClickableThinkItem changeAutoCleanInterval = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_START_AUTO_CLEAN_INTERVAL_SETTING, "Change Auto PhoneBoost Interval");
        // The interval is stored in milliseconds and shown in seconds. For example, a stored 30000
        // shows as "30 s".
        changeAutoCleanInterval.setValue(String.valueOf(AutoBoostSettings.getAutoBoostLauncherInterval(this) / 1000) + " s");
        changeAutoCleanInterval.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(changeAutoCleanInterval);

        // NC模式debug开关
        ClickableThinkItem changeNCDebugButton = new ClickableThinkItem(this, THINK_LIST_ITEM_ID_CHANGE_NC_DEBUG, "Enable NC Debug");
        // String.valueOf on the boolean flag gives the text "true" or "false".
        changeNCDebugButton.setValue(String.valueOf(NotificationUtils.isDebugEnabled(this)));
        changeNCDebugButton.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(changeNCDebugButton);

        // Unlike the other toggles in this list, the stored value here is only read when the list
        // is rebuilt. Switching only writes it.
        ToggleItem alwaysAddShortcutHooper = new ToggleItem(this, THINK_LIST_ITEM_ID_ALWAYS_ADD_SHORTCUT, "Always Add Shortcut", AppSettings.isAlwaysAddShortcutEnabled(this));
        alwaysAddShortcutHooper.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(alwaysAddShortcutHooper);

        ThinkList thinkList = findViewById(R.id.ru);
        thinkList.setAdapter(new ThinkListAdapter(thinkItemList));
    }

    private void resetOptimizeRecord() {
        // Zeroes the last boost time and size, and the last cool-down temperature and time. No
        // list is rebuilt afterwards.
        BoostHistory.setLastBoostTime(this, 0L);
        BoostHistory.setLastBoostedSize(this, 0L);
        CpuCoolerPrefs.setLastCoolDownTemp(this, 0.0F);
        CpuCoolerPrefs.setLastCoolDownTime(this, 0L);
    }

    /**
     * Asks for a country code and stores it as the fake region. The positive button keeps the
     * dialog open until the input is non-empty.
     */
    public static final class FakeRegionDialogFragment extends BaseDialogFragment<DeveloperActivity> {
        /**
         * Created in onCreateDialog and read by the click handler set in onResume. It stays null
         * when onCreateDialog returned the empty dialog.
         */
        private MaterialEditText editText;

        public static FakeRegionDialogFragment newInstance() {
            return new FakeRegionDialogFragment();
        }

        @Override
        public final void onResume() {
            super.onResume();

            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The host is cast to DeveloperActivity because setupDebugList is private to
                    // that class.
                    DeveloperActivity activity = (DeveloperActivity) getActivity();
                    String inputString = editText.getText().toString();
                    // Empty input plays an animation on the field and returns, so the dialog stays
                    // open and nothing is stored.
                    if (TextUtils.isEmpty(inputString)) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.aa);
                        editText.startAnimation(animation);
                        return;
                    }
                    // The value is trimmed and upper-cased, so " us " is stored as "US". Input
                    // made only of spaces passes the empty check and stores "", which
                    // setupDebugList shows with the toggle off.
                    AppSettings.setFakeRegion(activity, inputString.trim().toUpperCase());
                    // The debug list is rebuilt before the dialog is dismissed, so the toggle and
                    // its comment show the new region.
                    activity.setupDebugList();
                    dismiss();
                }
            });
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // When getContext() returns null, an empty dialog is returned and no edit field is created.
            if (getContext() == null) {
                return createEmptyDialog();
            }

            editText = new MaterialEditText(getContext());
            editText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.f8));
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setHint("Country Code");
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(requireContext().getResources().getDimensionPixelSize(R.dimen.h_),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.ha),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.h_),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.ha));
            editText.setLayoutParams(params);

            BaseDialogFragment.Builder builder = new Builder(getActivity());
            builder.title = "Fake Region";
            builder.customView = editText;
            builder.setPositiveButton(R.string.qt, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // do nothing so this button will not auto dismiss dialog
                }
            });
            return builder.create();
        }
    }

    /**
     * Edits the auto boost interval in seconds, which may be fractional, and stores it in
     * milliseconds. It uses the same positive-button override as FakeRegionDialogFragment, so
     * invalid input keeps the dialog open.
     */
    public static final class AutoBoostIntervalDialogFragment extends BaseDialogFragment<DeveloperActivity> {
        /**
         * Created in onCreateDialog and read by the click handler set in onResume.
         */
        private MaterialEditText editText;

        public static AutoBoostIntervalDialogFragment newInstance() {
            return new AutoBoostIntervalDialogFragment();
        }

        @Override
        public final void onResume() {
            super.onResume();
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    DeveloperActivity activity = (DeveloperActivity) getActivity();
                    String inputString = editText.getText().toString();
                    // Empty input plays the field animation and returns without storing anything.
                    if (TextUtils.isEmpty(inputString)) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.aa);
                        editText.startAnimation(animation);
                        return;
                    }
                    long intervalMillis;
                    try {
                        // Seconds are multiplied by 1000 and the result is cut to a long. For
                        // example, "1.5" gives 1500 and "0.0004" gives 0. A value too large for a
                        // long is clamped to Long.MAX_VALUE by the narrowing cast.
                        intervalMillis = (long) (Double.parseDouble(inputString.trim()) * 1000);
                    } catch (NumberFormatException e) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.aa);
                        editText.startAnimation(animation);
                        return;
                    }
                    // The interval is stored in milliseconds, and setupOptimizeList shows it
                    // divided by 1000 as seconds.
                    AutoBoostSettings.setAutoBoostLauncherInterval(activity, intervalMillis);
                    activity.setupOptimizeList();
                    dismiss();
                }
            });
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            if (getContext() == null) {
                return createEmptyDialog();
            }

            editText = new MaterialEditText(getContext());
            editText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.f8));
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setHint("Interval seconds");
            editText.setFloatingLabelText(null);
            // Asks for a numeric keyboard with a decimal point. The parse above still guards
            // against text the keyboard does not prevent.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(requireContext().getResources().getDimensionPixelSize(R.dimen.h_),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.ha),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.h_),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.ha));
            editText.setLayoutParams(params);

            BaseDialogFragment.Builder builder = new Builder(getActivity());
            builder.title = "Auto PhoneBoost Interval";
            builder.customView = editText;
            builder.setPositiveButton(R.string.qt, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // do nothing so this button will not auto dismiss dialog
                }
            });
            return builder.create();
        }
    }

    /**
     * Shows a number picker from 0 to 99 that starts on the number passed to newInstance.
     * Confirming stores the chosen number and ends the process.
     */
    public static final class UserRandomNumberDialogFragment extends BaseDialogFragment {
        public static UserRandomNumberDialogFragment newInstance(int number) {
            UserRandomNumberDialogFragment fragment = new UserRandomNumberDialogFragment();
            Bundle args = new Bundle();
            // The number travels in the fragment arguments under "currentNumber", which
            // onCreateDialog reads back, so it survives the fragment being recreated.
            args.putInt("currentNumber", number);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // An empty dialog is returned when either getActivity() or getArguments() is null,
            // because the picker needs both.
            if (getActivity() == null || getArguments() == null) {
                return createEmptyDialog();
            }

            FrameLayout frameLayout = new FrameLayout(getActivity());
            final NumberPicker picker = new NumberPicker(getActivity());
            // The range is set before setValue, and wrap is turned off first. With wrap off,
            // NumberPicker clamps a value outside the range, so a stored 150 would show as 99.
            picker.setMaxValue(99);
            picker.setMinValue(0);
            picker.setWrapSelectorWheel(false);
            picker.setValue(getArguments().getInt("currentNumber"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            picker.setLayoutParams(layoutParams);
            frameLayout.addView(picker);

            BaseDialogFragment.Builder builder = new Builder(getActivity());
            builder.title = "User Random Number";
            builder.customView = frameLayout;
            // The negative button has no listener, so it only closes the dialog.
            builder.setNegativeButton(R.string.cc, null);
            builder.setPositiveButton(R.string.t7, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    int newNumber = picker.getValue();
                    // The picked value is written first and the process is then ended, so nothing
                    // after the write runs in this process.
                    AppSettings.setUserRandomNumber(getContext(), newNumber);
                    Process.killProcess(Process.myPid());
                }
            });

            return builder.create();
        }
    }

    /**
     * Offers two ways to rewrite the stored install time, then refreshes the host's info list.
     */
    public static final class InstallTimeDialogFragment extends BaseDialogFragment {
        public static InstallTimeDialogFragment newInstance() {
            return new InstallTimeDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<BaseDialogFragment.ListItem> itemList = new ArrayList<>();
            // The cases in the switch below are 0 and 1 in the same order as these items, so
            // adding or reordering items means changing the switch too.
            itemList.add(new BaseDialogFragment.ListItem(0, "Reset to Show Ads"));
            itemList.add(new BaseDialogFragment.ListItem(1, "Set to Current"));

            BaseDialogFragment.Builder builder = new Builder(getActivity());
            builder.title = "Change Install Time";
            builder.setItems(itemList, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            // Writes a fixed constant timestamp instead of the current time.
                            AppSettings.setInstallTime(getActivity(), 946684800000L);
                            // The info list is rebuilt only while getActivity() is non-null. The stored time
                            // above is written either way.
                            if (getActivity() != null) {
                                ((DeveloperActivity) getActivity()).setupInfoList();
                            }
                            break;
                        }
                        case 1: {
                            // Stores the current time in milliseconds, so the info list shows
                            // "now" in the yyyy-MM-dd HH:mm:ss format.
                            AppSettings.setInstallTime(getActivity(), System.currentTimeMillis());
                            if (getActivity() != null) {
                                ((DeveloperActivity) getActivity()).setupInfoList();
                            }
                            break;
                        }
                    }
                }
            });
            return builder.create();
        }
    }
}
