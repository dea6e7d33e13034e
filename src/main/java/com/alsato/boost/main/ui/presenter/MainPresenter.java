/*
 * On bind, runs throttled housekeeping with the application context: a daily report gated by
 * install delay, interval and minimum version, then timestamp-based jobs for the package-name
 * database, notification-clean config sync and photo recycle-bin cleanup, and finally one-time
 * device tracking. On attach it shows the low-usage color scheme and subscribes to color events
 * until detach. refreshConfig loads ads and refreshes remote config only once the config manager
 * is ready. isEnabled decides whether the enable prompt for auto boost or charge monitor is shown.
 */
package com.alsato.boost.main.ui.presenter;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import com.alsato.boost.autoboost.manager.AutoBoostManager;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.main.ui.contract.PermissionContract;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.service.SyncNCConfigIntentService;
import com.alsato.boost.similarphoto.PhotoSettings;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinIntentService;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.think.ThinkAdManager;
import com.welvelix.common.dailyreport.DRService;
import com.welvelix.common.dailyreport.DailyReportConfig;
import com.welvelix.common.dailyreport.DailyReportManager;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.remoteconfig.RemoteConfig;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.device.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPresenter extends BaseMvpPresenter implements PermissionContract.PermissionPresenter {

    private static final ThLogger logger = ThLogger.forClass(com.alsato.boost.main.ui.presenter.MainPresenter.class);

    @Override
    public final void onBindView(MvpView dialogInterface) {
        // The application context is used so that the services started below are not tied to the
        // view's context.
        Context context = ((PermissionContract.PermissionView) dialogInterface).getContext().getApplicationContext();

        // Daily report: skipped shortly after install, within the report interval, or below the min version code
        DailyReportManager reportManager = DailyReportManager.getInstance();
        long currentTime = System.currentTimeMillis();
        ConfigObject installDelayConfig = DailyReportConfig.getConfig();
        long skipTimeSinceInstall = installDelayConfig == null ? DateUtils.DAY_IN_MILLIS
                : installDelayConfig.getLong("DelayTimeSinceFreshInstall", DateUtils.DAY_IN_MILLIS);
        // Requiring currentTime to be later than the install time means a clock set before the
        // install does not count as within the delay window; a missing config uses a one-day
        // window.
        if (currentTime > reportManager.freshInstallTime && currentTime - reportManager.freshInstallTime < skipTimeSinceInstall) {
            DailyReportManager.logger.logInfo("Within skipTimeSinceInstall, no need to do DR");
        } else {
            ConfigObject intervalConfig = DailyReportConfig.getConfig();
            long reportInterval = intervalConfig == null ? DateUtils.DAY_IN_MILLIS
                    : intervalConfig.getLong("Interval", DateUtils.DAY_IN_MILLIS);
            long lastReportTime = reportManager.preferences.getLong(context, "last_report_time", 0L);
            // For example, with the default interval of 86,400,000 ms and a last report ten hours
            // ago, the report is skipped; a stored time of 0 or one in the future lets it run.
            if (currentTime > lastReportTime && currentTime - lastReportTime < reportInterval) {
                DailyReportManager.logger.logInfo("Within drInterval, no need to do DR");
            } else {
                // The timestamp is saved before the version check, so a run blocked by the minimum
                // version still restarts the interval.
                reportManager.preferences.setLong(context, "last_report_time", currentTime);
                AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(context, context.getPackageName());
                if (versionInfo != null) {
                    long minVersionCode = DailyReportConfig.getMinVersionCode();
                    // A minimum version code of zero or less means there is no limit, and missing
                    // version info also lets the report start.
                    if (minVersionCode > 0L && versionInfo.versionCode < minVersionCode) {
                        DailyReportManager.logger.logInfo("Less than the min version code. MinVersionCode: " + minVersionCode);
                    } else {
                        DRService.start(context);
                    }
                } else {
                    DRService.start(context);
                }
            }
        }

        long nowTime = System.currentTimeMillis();

        long pkgNameDbTime = AppSettings.getLastCleanPackageToNameDbTime(context);
        long interval = nowTime - pkgNameDbTime;
        // A negative stored time, a gap over four days or a time in the future all reset the
        // timestamp; for example, a time five days old gives an interval above 4 × 86,400,000 ms.
        if (pkgNameDbTime < 0 || interval > 4 * DateUtils.DAY_IN_MILLIS || interval < 0) {
            AppSettings.setLastCleanPackageToNameDbTime(context, nowTime);
        }

        long ncDbTime = NotificationUtils.getLastSyncConfigTime(context);
        interval = nowTime - ncDbTime;
        // Same rule with a six-day gap; the sync service starts before the new time is stored.
        if (ncDbTime < 0 || interval > 6 * DateUtils.DAY_IN_MILLIS || interval < 0) {
            SyncNCConfigIntentService.start(context);
            NotificationUtils.setLastSyncConfigTime(context, nowTime);
        }

        long lastCleanRecycleBinTime = PhotoSettings.getLastCleanRecycledPhotoBinTime(context);
        interval = nowTime - lastCleanRecycleBinTime;
        // Same rule with a one-day gap, so the recycle bin is cleaned at most about once a day
        // unless the clock moves backwards.
        if (lastCleanRecycleBinTime < 0 || interval > DateUtils.DAY_IN_MILLIS || interval < 0) {
            CleanPhotoRecycleBinIntentService.start(context);
            PhotoSettings.setLastCleanRecycledPhotoBinTime(context, nowTime);
        }

        // Device traits are sent once: after markTrackedDInfo, later binds skip both events.
        boolean isDeviceInfoReported = AppSettings.hasTrackedDInfo(context);
        if (!isDeviceInfoReported) {
            if (DeviceUtils.isSDevice()) {
                CallbackRegistry.getInstance().sendEvent("is_s_device", new CallbackRegistry.ParamsBuilder().add("version", String.valueOf(Build.VERSION.SDK_INT)).params);
            }

            // Sent on devices below API level 26, with no parameters.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                CallbackRegistry.getInstance().sendEvent("is_pre_o", null);
            }

            AppSettings.markTrackedDInfo(context);
        }
    }

    @Override
    public final void refreshConfig() {
        PermissionContract.PermissionView actionView = (PermissionContract.PermissionView) view;
        if (actionView == null) {
            return;
        }
        // Ads are requested even when the config manager is not ready; only the server refresh
        // depends on readiness.
        ThinkAdManager.getInstance(actionView.getContext()).loadAds((ThinkAdManager.AdCallback) null);
        ConfigManager manager = RemoteConfig.getConfigManager();
        if (!manager.isReady()) {
            ConfigManager.logger.logWarn("Not ready. Skip refreshFromServer");
            return;
        }
        manager.valueProvider.refreshFromServer();
    }

    @Override
    public final void onViewAttached() {
        PermissionContract.PermissionView actionView = (PermissionContract.PermissionView) view;
        if (actionView == null) {
            return;
        }

        MemoryUsageColors.getInstance();
        MemoryUsageColors.ColorScheme colorScheme = MemoryUsageColors.getLowColors();
        if (colorScheme != null) {
            actionView.showItem(colorScheme);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // Shows the permission prompt when auto boost or charge monitor is available but not yet enabled
    @Override
    public final boolean isEnabled() {
        PermissionContract.PermissionView actionView = (PermissionContract.PermissionView) view;
        if (actionView == null) {
            return false;
        }

        actionView = (PermissionContract.PermissionView) view;
        if (actionView != null) {
            Context context = actionView.getContext();
            // Each need requires the feature toggle to be on, its prompt not yet recorded as
            // shown, and the feature itself off. For example, toggle on, no prompt recorded and
            // auto boost disabled gives true. Nothing here records the prompt as shown, so the
            // result stays true until that flag is set.
            boolean needAutoBoostPermission = FeatureToggles.isAutoBoostEnabled(context)
                    && !AppSettings.hasShownEnablePromptForAutoBoost(context)
                    && !AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(context).context);

            boolean needChargeMonitorPermission = FeatureToggles.isChargeMonitorEnabled(context)
                    && !AppSettings.hasShownEnablePromptForChargeMonitor(context)
                    && !ChargeMonitorPrefs.isEnabled(ChargeMonitorManager.getInstance(context).context);

            if (needAutoBoostPermission || needChargeMonitorPermission) {
                actionView.showEmptyView();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onViewDetached() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryUsageColors.ColorUpdateEvent event) {
        PermissionContract.PermissionView actionView = (PermissionContract.PermissionView) view;
        if (actionView == null) {
            return;
        }
    }
}
