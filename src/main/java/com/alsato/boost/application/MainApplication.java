/*
 * Application entry point that prepares process-wide services before any component runs.
 * attachBaseContext enables MultiDex and then registers a fixed tag string with ThLogger for each
 * of many classes, all before onCreate. onCreate installs the default EventBus with its generated
 * index, configures logging and registers crash and analytics handlers in every process, then
 * returns early in any process whose name differs from the package name. In the main process it
 * builds the ordered list of Initializer modules, runs their create, first-install or upgrade
 * hooks, starts remote config, whose callback later reaches the same modules, and launches each
 * feature's workers, services, schedules and broadcast receivers.
 */
package com.alsato.boost.application;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.AppEventBusIndex;
import com.alsato.boost.application.startup.DailyReportInitializer;
import com.alsato.boost.application.startup.Initializer;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;
import com.alsato.boost.autoboost.manager.AutoBoostManager;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.batterysaver.business.HibernateAppsController;
import com.alsato.boost.batterysaver.business.HibernateRecords;
import com.alsato.boost.batterysaver.model.BatteryAppInfo;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenter;
import com.alsato.boost.chargemonitor.business.BatteryHelper;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.business.EventLogger;
import com.alsato.boost.chargemonitor.receiver.PowerConnectionReceiver;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.chargemonitor.ui.presenter.ChooseRingtonePresenter;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.common.NativeLibLoader;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.common.UserPresentManager;
import com.alsato.boost.common.receiver.InstallReferrerReceiver;
import com.alsato.boost.common.receiver.PackageChangeReceiver;
import com.alsato.boost.common.receiver.PackageListenerManager;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.cpucooler.business.CpuCoolerController;
import com.alsato.boost.cpucooler.business.CpuCoolerWorker;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.main.reminder.ReminderManager;
import com.alsato.boost.main.reminder.type.CpuCoolerReminder;
import com.alsato.boost.main.service.AppNotificationListenerService;
import com.alsato.boost.main.service.MainService;
import com.alsato.boost.main.service.NotificationReminderIntentService;
import com.alsato.boost.main.ui.activity.LandingActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.main.ui.activity.NotificationSettingActivity;
import com.alsato.boost.main.ui.activity.PrivacyPolicyActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.presenter.AdvancedPresenter;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.presenter.HiddenAppsPresenter;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.main.ui.presenter.SettingsPresenter;
import com.alsato.boost.networkanalysis.NetworkNameManager;
import com.alsato.boost.networkanalysis.helper.NetworkTrafficMonitor;
import com.alsato.boost.networkanalysis.helper.TrafficPollTask;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisLandingActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;
import com.alsato.boost.notificationclean.NotificationCleanController;
import com.alsato.boost.notificationclean.business.NotificationCleanHandler;
import com.alsato.boost.notificationclean.business.NotificationPackageListener;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.business.data.NotificationDbHelper;
import com.alsato.boost.notificationclean.business.data.NotificationGroupDao;
import com.alsato.boost.notificationclean.business.data.NotificationInfoDao;
import com.alsato.boost.notificationclean.service.SyncNCConfigIntentService;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanSettingActivity;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanSettingPresenter;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.MemoryBoostManager;
import com.alsato.boost.phoneboost.business.MemoryBoostWorker;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.alsato.boost.phoneboost.ui.presenter.ScanMemoryPresenter;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.alsato.boost.shortcutboost.ui.presenter.ShortcutBoostPresenter;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinIntentService;
import com.alsato.boost.similarphoto.ui.activity.PhotoRecycleBinActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoImageViewActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.similarphoto.ui.presenter.PhotoRecycleBinPresenter;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.alsato.boost.toolbar.core.ToolbarManager;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.receiver.BootCompleteReceiver;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.ui.activities.AppHiderChooseLockPinActivity;
import com.welvelix.apphider.ui.activities.AppHiderDeveloperActivity;
import com.alsato.boost.common.AppStateManager;
import com.welvelix.common.BaseApplication;
import com.welvelix.common.CryptoUtils;
import com.welvelix.common.LoggerHolder;
import com.welvelix.common.ThLogger;
import com.welvelix.common.permissionguide.helper.PermissionGuideController;
import com.welvelix.common.remoteconfig.FrcHelper;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.track.handler.AnalyticsTracker;
import com.welvelix.common.track.handler.CrashReporter;
import com.welvelix.common.util.ActivityUtils;
import com.welvelix.common.FileUtil;
import com.welvelix.common.util.StorageUtils;
import com.welvelix.common.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.EventBusException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the module list shared with FrcRemoteConfigCallback; in any process other than the main
 * one the list stays null, because onCreate returns before assigning it.
 */
public class MainApplication extends BaseApplication {
    /**
     * Created at class load so the field is never null; onCreate replaces it only after ThLogger's
     * tag, log directories and level have been set.
     */
    static ThLogger log = ThLogger.create("MainApplication");
    /**
     * Hook order is list order: every loop in onCreate, and both loops in FrcRemoteConfigCallback,
     * visit the modules in the order they are added.
     */
    List<Initializer> modules;

    @Override
    public void attachBaseContext(Context base) {
        // The base context is attached first, since MultiDex.install uses this application as its
        // context.
        super.attachBaseContext(base);

        // MultiDex.install runs before any class below is referenced, so classes that live in
        // secondary dex files can load when the registrations below name them.
        MultiDex.install(this);

        // Each registerTag call pairs one class with one fixed tag string; all of them run here,
        // before onCreate, so the pairs are in place before any of these classes is used during
        // startup.
        ThLogger.registerTag(FileUtil.class, "210603010A131F0B1C");
        ThLogger.registerTag(StorageUtils.class, "340A1D12360413341B0E162B0204");
        ThLogger.registerTag(SizeFormatter.class, "341B1D0D31002313060317");
        ThLogger.registerTag(AppStateManager.class, "3307060A342404061C070826131F041C");
        ThLogger.registerTag(LoggerHolder.class, "33071D013E0326080003303E141D142A17013C1202081D");

        // Classes that are not imported are named by their full package path; the registration is
        // the same either way.
        ThLogger.registerTag(com.welvelix.common.permissionguide.helper.PermissionGuideHelper.class, "3106190B0F02040A061C17360818321B0608");
        ThLogger.registerTag(PermissionGuideController.class, "2A061A0D0F02040A061C17360818321B0608");

        ThLogger.registerTag(RuntimePermissionRequestActivity.class, "351A0110360A13370A1D093614050E0001363A1603021C1B253C131F11061B1D");
        ThLogger.registerTag(RuntimePermissionGuideActivity.class, "351A0110360A13370A1D093614050E0001232A0E12022E0C1036111F1316");
        ThLogger.registerTag(com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper.class, "351A0110360A13370A1D093614050E00012C3A0B06021D");

        // The app hider classes from the welvelix library are registered here alongside this app's
        // own classes.
        ThLogger.registerTag(AppHiderDeveloperActivity.class, "261F1F2C360313152B0A123A0B19170A1D253C131F11061B1D");
        ThLogger.registerTag(AppHiderChooseLockPinActivity.class, "261F1F2C360313152C070B3014132B000C0F0F0E18260C1B0D290E021E");

        ThLogger.registerTag(com.welvelix.apphider.core.task.HiddenAppsLoader.class, "2B000E00170E12030A01252F1705261C160A3C33171404");
        ThLogger.registerTag(com.welvelix.apphider.core.task.RestoreDataTask.class, "350A1C10301513250E0C0F2A1737141601070B06050C");

        ThLogger.registerTag(EntryPresenter.class, "22011B16263704021C0A0A2B0204");
        ThLogger.registerTag(MorePresenter.class, "2A001D010F1513140A01103A15");
        ThLogger.registerTag(SettingsPresenter.class, "340A1B10360911143F1D012C0218130A1D");
        ThLogger.registerTag(MainPresenter.class, "2A0E060A0F1513140A01103A15");
        ThLogger.registerTag(HiddenAppsPresenter.class, "2F060B003A0937171F1C342D020502011B012D");
        ThLogger.registerTag(AdvancedPresenter.class, "260B1905310413033F1D012C0218130A1D");

        ThLogger.registerTag(LandingActivity.class, "2B0E0100360911260C1B0D290E021E");
        ThLogger.registerTag(MainActivity.class, "2A0E060A1E04020E19061026");
        ThLogger.registerTag(NotificationSettingActivity.class, "29001B0D390E15061B060B313413131B060A3826151306190D2B1E");
        ThLogger.registerTag(SettingsActivity.class, "340A1B10360911142E0C1036111F1316");

        ThLogger.registerTag(PrivacyPolicyActivity.class, "371D06123E040F3700030D3C1E37041B061236130F");

        ThLogger.registerTag(com.alsato.boost.main.ui.hiddenapps.HiddenAppsFragment.class, "2F060B003A0937171F1C222D06110A0A0110");

        ThLogger.registerTag(NotificationReminderIntentService.class, "29001B0D390E15061B060B3135130A0601003A153F091B0A0A2B3413151906073A");

        ThLogger.registerTag(AppNotificationListenerService.class, "261F1F2A30131F01060C052B0E19092306172B0218021D3C012D111F040A");
        ThLogger.registerTag(com.alsato.boost.main.reminder.type.AppLockReminder.class, "261F1F2830041D29001B0D390E15061B060B3135130A0601001613130A");
        ThLogger.registerTag(com.alsato.boost.main.reminder.type.BatterySaverReminder.class, "250E1B103A150F231D0E0D3129191306090D3C06020E0001363A0A1F090B26103A0A");
        ThLogger.registerTag(com.alsato.boost.main.reminder.type.PhoneBoostReminder.class, "3707000A3A2519081C1B2A30131F01060C052B0E19093D0A093609122E1B0A09");
        ThLogger.registerTag(CpuCoolerReminder.class, "241F1A2730081A021D210B2B0E100E0C0E10360818350A020D31033F130A02");

        ThLogger.registerTag(com.alsato.boost.main.reminder.ReminderManager.class, "29001B0D390E15061B060B3135130A0601003A153508011B16300B1A021D");
        ThLogger.registerTag(com.alsato.boost.main.reminder.MainBoostPageChecker.class, "210A0E102A1513143D0A09301313240001102D081A0B0A1D");

        // Each feature's presenters, activities and helpers are grouped together; the order of the
        // calls does not affect the result.
        ThLogger.registerTag(PhotoRecycleBinPresenter.class, "3707001030351304160C083A251F093F1D012C0218130A1D");
        ThLogger.registerTag(SimilarPhotoMainPresenter.class, "3406020D33060437070010302A170E013F163A1413091B0A16");
        ThLogger.registerTag(SimilarPhotoImageViewActivity.class, "3406020D33060437070010302E1B06080A32360201260C1B0D290E021E");
        ThLogger.registerTag(PhotoRecycleBinActivity.class, "3707001030351304160C083A251F092E0C1036111F1316");
        ThLogger.registerTag(SimilarPhotoMainActivity.class, "3406020D33060437070010302A170E012E072B0E000E1B16");
        ThLogger.registerTag(CleanPhotoRecycleBinIntentService.class, "24030A0531371E081B00363A040F04030A2636093F091B0A0A2B3413151906073A");
        ThLogger.registerTag(com.alsato.boost.similarphoto.engine.SimilarPhotosFinder.class, "3406020D330604370700103014300E010B012D");
        ThLogger.registerTag(com.alsato.boost.similarphoto.engine.RecycledPhotoManager.class, "3707001030351304160C083A251F092C000A2B15190B030A16");
        ThLogger.registerTag(com.alsato.boost.similarphoto.db.RecycleBinDao.class, "3707001030351304160C083A251F092B0E0B");

        ThLogger.registerTag(NetworkAnalysisMainPresenter.class, "290A1B1330151D26010E0826141F14220E0D313704021C0A0A2B0204");
        ThLogger.registerTag(NetworkAnalysisLandingActivity.class, "290A1B1330151D26010E0826141F14230E0A3B0E18002E0C1036111F1316");
        ThLogger.registerTag(NetworkAnalysisMainActivity.class, "290A1B1330151D26010E0826141F14220E0D3126151306190D2B1E");
        ThLogger.registerTag(com.alsato.boost.networkanalysis.helper.NetworkStatsHelper.class, "290A1B1330151D26010E0826141F14270A082F0204");
        ThLogger.registerTag(com.alsato.boost.networkanalysis.helper.NetworkTrafficMonitor.class, "290A1B1330151D26010E0826141F142C000A2B15190B030A16");
        ThLogger.registerTag(com.alsato.boost.networkanalysis.helper.NetworkSpeedController.class, "341A08033A140229001B372B0806240001102D081A0B0A1D");

        ThLogger.registerTag(ShortcutBoostPresenter.class, "340700162B0403132D000B2C1326150A1C0131131315");
        ThLogger.registerTag(ShortcutBoostActivity.class, "340700162B0403132D000B2C1337041B061236130F");
        ThLogger.registerTag(com.alsato.boost.shortcutboost.worker.ShortcutInstaller.class, "340700162B0403132D000B2C133508011B16300B1A021D");

        ThLogger.registerTag(AppManagerPresenter.class, "261F1F293E0917000A1D342D020502011B012D");
        ThLogger.registerTag(AppManagerActivity.class, "261F1F293E0917000A1D253C131F11061B1D");
        ThLogger.registerTag(com.alsato.boost.appmanager.ui.fragment.AppListPage.class, "261F1F293E0917000A1D252F173A0E1C1B222D06110A0A0110");
        ThLogger.registerTag(com.alsato.boost.appmanager.business.AppPackageHelper.class, "261F04263E041D121F2C0B311304080303012D");
        ThLogger.registerTag(com.alsato.boost.appmanager.business.AppManager.class, "261F1F372B080406080A37361D13240E0C0C3A");
        ThLogger.registerTag(com.alsato.boost.appmanager.business.AppInfoLoader.class, "261F1F17160910082C000A2B15190B030A16");

        ThLogger.registerTag(com.alsato.boost.ads.AdsHelper.class, "212C2E000F1513140A01103A1530060C1B0B2D1E");

        ThLogger.registerTag(com.alsato.boost.common.MediaScannerHelper.class, "2A0A0B0D3E3402081D0A2C3A0B06021D");

        ThLogger.registerTag(com.alsato.boost.common.receiver.PackageChangeReceiver.class, "370E0C0F3E001322190A0A2B3513040A06123A15");
        ThLogger.registerTag(InstallReferrerReceiver.class, "2E011C103E0B1A350A09012D1513153D0A073A0E00021D");

        ThLogger.registerTag(com.alsato.boost.common.ui.activity.PinCodeActivity.class, "250E1C011C0F19081C0A2830041D370601253C131F11061B1D");
        ThLogger.registerTag(com.alsato.boost.common.ui.activity.FingerprintPinActivity.class, "2400010236151B2B000C0F1E04020E19061026");
        ThLogger.registerTag(TaskResultActivity.class, "330E1C0F0D020512031B253C131F11061B1D");
        ThLogger.registerTag(com.alsato.boost.common.taskresult.view.AppListResultView.class, "340A03020F1519031A0C102C2417150B390D3A10");
        ThLogger.registerTag(com.alsato.boost.common.taskresult.view.AdResultView.class, "260B1C273E15122A0A1C173E001331060A13");
        ThLogger.registerTag(com.alsato.boost.common.taskresult.TaskResultListBuilder.class, "330E1C0F0D020512031B273E15122A0A1C173E0013230E1B051C0818131D0008330204");

        // A tag string can be short or long; each one is passed to ThLogger exactly as written.
        ThLogger.registerTag(com.alsato.boost.common.model.PackageNameKey.class, "261F1F");
        ThLogger.registerTag(com.alsato.boost.common.DigestUtils.class, "370E1C1728080403270E173732020E031C");
        ThLogger.registerTag(com.alsato.boost.common.utils.ImageUtils.class, "25061B093E17220800030F3613");
        ThLogger.registerTag(com.alsato.boost.common.utils.AppHelper.class, "212C3A10360B05");
        ThLogger.registerTag(com.alsato.boost.common.utils.TaskExecutor.class, "33071D013E0326080003303E141D142A17013C1202081D");
        ThLogger.registerTag(com.alsato.boost.common.RecycleBinFiles.class, "370E1B0C17021A170A1D");
        ThLogger.registerTag(UserPresentManager.class, "321C0A160F1513140A01101208180E1B0016");
        ThLogger.registerTag(NativeLibLoader.class, "290E1B0D29023A0E0D270133171315");

        ThLogger.registerTag(com.alsato.boost.common.task.SimpleTask.class, "370E0C0F3E001333002105320222060D03011B0619");

        // Tags for the startup initializer classes are registered before onCreate constructs and
        // runs them.
        ThLogger.registerTag(DailyReportInitializer.class, "331D0E07340204261F1F203A0B13000E1B01");
        ThLogger.registerTag(com.alsato.boost.application.startup.CommonInitializer.class, "24000209300937171F2B01330211061B0A");
        ThLogger.registerTag(com.alsato.boost.application.startup.AdsInitializer.class, "260B1C252F173202030A033E1313");

        ThLogger.registerTag(BootCompleteReceiver.class, "250000101C081B17030A103A3513040A06123A15");
        ThLogger.registerTag(ToolbarService.class, "330000083D0604340A1D12360413");
        ThLogger.registerTag(com.alsato.boost.toolbar.core.ToolbarManager.class, "330000083D0604240001102D081A0B0A1D");

        ThLogger.registerTag(PowerConnectionReceiver.class, "370018012D241909010A072B0E19093D0A073A0E00021D");
        ThLogger.registerTag(ChooseRingtonePresenter.class, "2407000B2C02240E010810300913371D0A173A0902021D");
        ThLogger.registerTag(ChargeMonitorActivity.class, "24070E1638023B08010610301537041B061236130F");
        ThLogger.registerTag(ChargeMonitorManager.class, "24070E1638023B0801061030153508011B16300B1A021D");
        ThLogger.registerTag(BatteryHelper.class, "250E1B103A150F321B06082C");
        ThLogger.registerTag(EventLogger.class, "24070E163802300E030A28300011021D");

        ThLogger.registerTag(CleanMemoryPresenter.class, "24030A05312A130A001D1D0F1513140A01103A15");
        ThLogger.registerTag(ScanMemoryPresenter.class, "340C0E0A12021B081D16342D020502011B012D");
        ThLogger.registerTag(ScanMemoryActivity.class, "340C0E0A12021B081D16253C131F11061B1D");

        ThLogger.registerTag(com.alsato.boost.phoneboost.business.MemoryBoostManager.class, "3707000A3A2519081C1B27300902150003083A15");

        ThLogger.registerTag(NotificationCleanMainPresenter.class, "29001B0D390E15061B060B31241A020E01293E0E18371D0A173A0902021D");
        ThLogger.registerTag(NotificationCleanSettingPresenter.class, "29001B0D390E15061B060B31241A020E01373A13020E0108342D020502011B012D");
        ThLogger.registerTag(NotificationCleanGuideActivity.class, "29001B0D390E15061B060B31241A020E01232A0E12022E0C1036111F1316");
        ThLogger.registerTag(NotificationCleanSettingActivity.class, "29001B0D390E15061B060B31241A020E01373A13020E0108253C131F11061B1D");
        ThLogger.registerTag(NotificationCleanMainActivity.class, "29001B0D390E15061B060B31241A020E01293E0E18260C1B0D290E021E");
        ThLogger.registerTag(com.alsato.boost.notificationclean.ui.list.NotificationSwipeCallback.class, "350A0C1D3C0B1315390601282E0202023B0B2A041E2F0A03143A15");
        ThLogger.registerTag(com.alsato.boost.notificationclean.service.NotificationListenerHelper.class, "29001B0D390E15061B060B31241A020E012836140202010A16");
        ThLogger.registerTag(SyncNCConfigIntentService.class, "341601071124350801090D382E18130A01100C020411060C01");

        ThLogger.registerTag(com.alsato.boost.notificationclean.business.NotificationCleanConfig.class, "2B000E0012061806080A16");
        ThLogger.registerTag(NotificationInfoDao.class, "29001B0D390E15061B060B312F130B1F0A16");
        ThLogger.registerTag(NotificationGroupDao.class, "201A06003A211A080E1B3336091208182205310611021D");
        ThLogger.registerTag(NotificationDbHelper.class, "29001B0D390E15061B060B312615040A1C1717021A170A1D");
        ThLogger.registerTag(NotificationCleanHandler.class, "29001B0D390E15061B060B31241A020E0127300902150003083A15");

        ThLogger.registerTag(com.alsato.boost.notificationclean.model.NotificationAppInfo.class, "2D1A010F1108020E0906073E131F0801260A3908320600");

        ThLogger.registerTag(CpuCoolerPresenter.class, "241F1A2730081A021D3F163A1413091B0A16");
        ThLogger.registerTag(com.alsato.boost.cpucooler.business.CpuCoolerController.class, "241F1A2730081A021D2C0B311304080303012D");

        ThLogger.registerTag(AutoBoostPresenter.class, "261A1B0B1D0819141B3F163A1413091B0A16");
        ThLogger.registerTag(AutoBoostActivity.class, "261A1B0B1D0819141B2E072B0E000E1B16");
        ThLogger.registerTag(SuggestBoostActivity.class, "341A08033A1402250000172B26151306190D2B1E");
        ThLogger.registerTag(AutoBoostManager.class, "261A1B0B1D0819141B2C0B311304080303012D");

        ThLogger.registerTag(HibernateAppPresenter.class, "2F060D012D0917130A2E142F3704021C0A0A2B0204");
        ThLogger.registerTag(HibernateAppActivity.class, "2F060D012D0917130A2E142F26151306190D2B1E");
        ThLogger.registerTag(BatteryAppInfo.class, "250E1B103A150F231D0E0D31260617");
        ThLogger.registerTag(com.alsato.boost.batterysaver.helper.HibernateHelper.class, "2F060D012D0917130A2E073C020514060D0D330E021E3C0A16290E1502");
        ThLogger.registerTag(HibernateRecords.class, "250E1B103A150F340E19012D2419091B1D0B330B1315");
        ThLogger.registerTag(com.alsato.boost.batterysaver.helper.FloatWindow.class, "2F060D012D0917130A29083006023006010030103B06010E033A15");
        ThLogger.registerTag(HibernateAppsController.class, "341A08033A140229001B2C36051315010E103A2419091B1D0B330B1315");
    }

    @Override
    public void onCreate() {

        // The base class setup runs before the event bus and the logger are configured.
        super.onCreate();

        try {
            // installDefaultEventBus makes this builder back EventBus.getDefault(); it throws
            // EventBusException when a default bus already exists, and the catch below logs that
            // so startup continues. It must run before the EventBus.getDefault() call further
            // down, or that call would create a bus without these settings.
            EventBusBuilder b = EventBus.builder();
            // An event posted with no subscriber will not log a message.
            b.logNoSubscriberMessages(false);
            AppEventBusIndex whiteListFilter = new AppEventBusIndex();
            // The generated subscriber index lets the bus find subscriber methods from precomputed
            // data rather than by reflection.
            b.addIndex(whiteListFilter);
            b.installDefaultEventBus();
        } catch (EventBusException e) {
            // android.util.Log is used here because ThLogger is configured only in the lines
            // below.
            Log.e("MainApplication", "Fail to initWhiteList EventBus", e);
        }

        // Logging is configured before log is recreated and before any module, worker or thread
        // below writes a log.
        ThLogger.setLogTag("AppHider");
        // Both log directory arguments receive the same absolute path from
        // RecycleBinFiles.getLogFile.
        String logFile = RecycleBinFiles.getLogFile(this).getAbsolutePath();
        ThLogger.setLogDirs(logFile, logFile);
        ThLogger.registerCommonAppender();
        if (AppSettings.isDebugEnabled(this)) {
            ThLogger.setLogLevel(1);
        } else {
            ThLogger.setLogLevel(4);
        }

        log = ThLogger.create("MainApplication");
        // The registry gets its context before the crash and analytics handlers are registered
        // with it.
        CallbackRegistry.getInstance().context = this;

        getDeviceIdHash();

        // Crash reporting and analytics are registered in every process, ahead of the main-process
        // check below.
        CrashReporter crashReporter = new CrashReporter(this);
        CallbackRegistry.getInstance().register(crashReporter);

        AnalyticsTracker tracker = new AnalyticsTracker(this, "YOUR_TRACKER_APP_ID");
        CallbackRegistry.getInstance().register(tracker);


        // Every process of the app runs this onCreate; only the process whose name equals the
        // package name continues, so the modules, workers, services and receivers below start
        // once, in the main process.
        if (!getPackageName().equals(ActivityUtils.getProcessName(this))) {
            return;
        }

        // Make all modules initialized here.
        modules = new ArrayList<>();
        // CommonInitializer is added first and AdsInitializer last, so every hook loop below calls
        // them in that order.
        modules.add(new com.alsato.boost.application.startup.CommonInitializer());
        modules.add(new com.alsato.boost.application.startup.UpgradeInitializer());
        modules.add(new DailyReportInitializer());
        modules.add(new com.alsato.boost.application.startup.AdsInitializer());

        // onAppCreate runs for every module on each main-process start, before the first-install
        // or upgrade hooks.
        for (Initializer module : modules) {
            module.onAppCreate(this);
        }

        // Exactly one branch runs: a fresh install gets onAppStart on every module and then stores
        // the default version code; otherwise onUpgrade runs only when the current code is greater
        // than the stored one.
        if (AppSettings.isFirstInstall(this)) {
            log.logDebug("Fresh install");

            for (Initializer module : modules) {
                module.onAppStart(this);
            }

            // The default version code is recorded only after all onAppStart hooks have returned.
            AppSettings.setVersionCodeDefault(this);

        } else {
            // Example: a stored code of 120 with a current code of 135 calls onUpgrade(this, 120)
            // on every module, while a current code equal to or below the stored one calls no hook
            // at all.
            int oldVersionCode = AppSettings.getVersionCode(this);
            // Upgrading from a version code below 130.
            if (AppHelper.getVersionCode() > oldVersionCode) {
                // Each module receives the same old version code, so each can decide for itself
                // which upgrade steps apply.
                for (Initializer module : modules) {
                    module.onUpgrade(this, oldVersionCode);
                }
            }
        }

        log.logDebug("Init FRC");
        // Both test flags are set before FrcHelper.init, so the helper already has them when it
        // starts.
        FrcHelper.setTestEnabled(AppSettings.isFrcTestEnabled(getApplicationContext()));
        FrcHelper.setTestEnabledFallback(AppSettings.isFrcTestEnabledFallback(getApplicationContext()));
        // The callback reads modules, which is already assigned above, so onReady and onRefresh
        // find a non-null list in this process.
        FrcHelper.init(new FrcRemoteConfigCallback(this));

        PackageListenerManager.getInstance().listeners.add(new NotificationPackageListener());

        PermissionHelper.init(this);

        // Each of the three workers below runs on a new thread started here and is given the
        // controller owned by its feature's singleton.
        MemoryBoostManager memoryBoostManager = PhoneBoostManager.getInstance(this).memoryBoostManager;
        new Thread(new MemoryBoostWorker(memoryBoostManager)).start();

        MemoryUsageColors memoryUsageColors = MemoryUsageColors.getInstance();
        // The isRegistered check avoids registering the same singleton twice, which EventBus
        // rejects by throwing an exception.
        if (!EventBus.getDefault().isRegistered(memoryUsageColors)) {
            EventBus.getDefault().register(memoryUsageColors);
        }

        CpuCoolerController cpuCoolerManager = CpuCoolerManager.getInstance(this).cpuCoolerController;
        new Thread(new CpuCoolerWorker(cpuCoolerManager)).start();

        NetworkTrafficMonitor networkTrafficMonitor = NetworkNameManager.getInstance(this).helper;
        // The monitor's last received and transmitted totals are seeded from TrafficStats'
        // device-wide counters before its poll thread starts, so the thread's first poll has a
        // starting point.
        networkTrafficMonitor.lastRxBytes = TrafficStats.getTotalRxBytes();
        networkTrafficMonitor.lastTxBytes = TrafficStats.getTotalTxBytes();
        new Thread(new TrafficPollTask(networkTrafficMonitor)).start();

        UserPresentManager userPresentManager = UserPresentManager.getInstance(this);
        UserPresentManager.logger.logDebug("==> initWhiteList");
        IntentFilter userPresentFilter = new IntentFilter();
        userPresentFilter.addAction("android.intent.action.USER_PRESENT");
        // The receiver is an inner instance bound to userPresentManager and is registered on that
        // manager's appContext for USER_PRESENT, the broadcast sent once the user unlocks the
        // device.
        userPresentManager.appContext.registerReceiver(userPresentManager.new UserPresentReceiver(), userPresentFilter);

        ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(this);
        // The charge monitor starts only when its stored preference is enabled; nothing is started
        // or stopped otherwise.
        if (ChargeMonitorPrefs.isEnabled(chargeMonitorManager.context)) {
            chargeMonitorManager.startMonitor();
        }

        ToolbarManager toolbarManager = ToolbarManager.getInstance(this);
        if (ToolbarPrefs.isEnabled(toolbarManager.context)) {
            // The toolbar service is started through the manager's own context, and only when the
            // toolbar preference is enabled.
            toolbarManager.context.startService(new Intent(toolbarManager.context, ToolbarService.class));
        }

        // The keep-alive service holds the process for the workers above.
        startService(new Intent(this, MainService.class));

        // While auto boost is on, its scans run at their interval from each start.
        AutoBoostManager.getInstance(this).scheduleAutoBoostScan();

        // The reminder service decides on each run whether a reminder is due.
        ReminderManager.getInstance(this).scheduleReminderCheck();

        // The listener check runs only when notification access is granted and notification clean
        // is enabled, and it runs on its own thread because it scans running services.
        if (PermissionHelper.isNotificationGranted(this)) {
            if (NotificationUtils.isNotificationCleanEnabled(
                    NotificationCleanController.getInstance(this).config.context)) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ComponentName notificationListenerComponentName = new ComponentName(MainApplication.this, AppNotificationListenerService.class);

                        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // If the system service is unavailable the whole check is skipped and no
                        // toggle happens.
                        if(activityManager != null) {
                            boolean isRunningService = false;
                            // Integer.MAX_VALUE asks for every running service; on newer platform
                            // versions the list holds only this app's own services, which is all
                            // this check needs. A null list leaves isRunningService false.
                            List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
                            if (runningServiceInfos != null) {
                                for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                                    // Matching by ComponentName means only this package's
                                    // AppNotificationListenerService counts as running.
                                    if (serviceInfo.service.equals(notificationListenerComponentName)) {
                                        isRunningService = true;
                                        break;
                                    }
                                }
                            }

                            // A running listener is left untouched; only the not-running case
                            // changes component state.
                            if (isRunningService) {
                                log.logDebug("Notification listener service is already running");

                            } else {
                                // Notification access is granted, but the service is not running.
                                // Try to toggle it.
                                log.logWarn("Notification listener service is granted but not running, toggle it to activate.");
                                ComponentName componentName = new ComponentName(MainApplication.this, AppNotificationListenerService.class);
                                PackageManager pm = getPackageManager();
                                // Disabling and then re-enabling the component with DONT_KILL_APP
                                // keeps this process alive; the two calls must stay in this order
                                // so the component ends up enabled.
                                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            }
                        }
                    }
                }).start();
            }
        }

        // Package add, remove and replace broadcasts carry a package: data URI, so without the
        // package scheme the filter would match none of them.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        packageFilter.addDataScheme("package");
        // Registered at runtime with this application as context, on each main-process start,
        // after every other startup step.
        registerReceiver(new PackageChangeReceiver(), packageFilter);
    }

    /**
     * Hashes the device ID with CryptoUtils.sha1 when it is non-empty; otherwise it hashes the
     * stored authentication email. The result is null when both values are empty.
     */
    private String getDeviceIdHash() {
        String deviceIdHash = null;
        try {
            String deviceId = ActivityUtils.getDeviceId(this);
            // TextUtils.isEmpty is true for both null and the empty string, so either one moves on
            // to the email fallback.
            if (!TextUtils.isEmpty(deviceId)) {
                deviceIdHash = CryptoUtils.sha1(deviceId);
            } else {
                String email = AppPreferences.getAuthenticationEmail(this);
                if (!TextUtils.isEmpty(email)) {
                    deviceIdHash = CryptoUtils.sha1(email);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and also sent to Crashlytics rather than stopping startup;
            // the assignments are each the last step of their branch, so a throw leaves the result
            // null.
            log.logThrowable(e);
            Crashlytics.logException(e);
        }
        return deviceIdHash;
    }
}
