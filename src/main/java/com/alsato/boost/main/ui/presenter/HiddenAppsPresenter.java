/*
 * Runs a hidden-apps screen: it loads the hidden-app list in a background task, hides or unhides
 * apps through toggle tasks, and restores data from a backup. Each task reports back through a
 * callback field that updates the view, reloads the list and, for toggles, sends a tracking event.
 * Task fields hold the latest task of each kind so that onDestroy can detach its callback and
 * cancel it. The list cached by the load callback is what updateLockItem searches for entries that
 * share a package. promptShown records whether bind, attach or the restore callback already showed
 * a one-off prompt.
 */
package com.alsato.boost.main.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.main.ui.contract.AppLockContract;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.BackupHelper;
import com.welvelix.apphider.apps.ComponentToggler;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.LauncherHelper;
import com.welvelix.apphider.apps.LockState;
import com.welvelix.apphider.core.task.HiddenAppsLoader;
import com.welvelix.apphider.core.task.RestoreDataTask;
import com.welvelix.apphider.core.task.ToggleAppTask;
import com.welvelix.apphider.core.task.ToggleAppsTask;
import com.welvelix.apphider.model.HiddenApp;
import com.welvelix.common.AsyncTaskHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HiddenAppsPresenter extends BaseMvpPresenter implements AppLockContract.AppLockPresenter {

    private static final ThLogger logger = ThLogger.forClass(HiddenAppsPresenter.class);

    /**
     * Replaced on every load; refresh cancels the previous loader before starting a new one, while
     * loadHiddenApps by itself just overwrites the reference.
     */
    private HiddenAppsLoader loadAppsTask;
    private ToggleAppsTask unhideTask;
    private ToggleAppTask hideTask;
    private RestoreDataTask pinCheckTask;
    /**
     * Stays null until the first load finishes; updateLockItem iterates it, so it expects a
     * completed load.
     */
    private List<HiddenApp> hiddenApps;
    /**
     * Reset by every onBindView, and set true by the root prompt in the restore callback and by
     * the hide-again reminder in onViewAttached.
     */
    boolean promptShown = false;

    /**
     * Tracking is sent whether or not the hide succeeded, labelled by the isRoot value the task
     * reports, and a failure additionally shows the remove-done view.
     */
    private ToggleAppTask.ToggleCallback hideCallback = new ToggleAppTask.ToggleCallback() {
        @Override
        public void onStart() {
            AppLockContract.AppLockView appLockView = (AppLockContract.AppLockView) HiddenAppsPresenter.this.view;
            if (appLockView == null) {
                return;
            }

            appLockView.showEmpty();
        }

        @Override
        public void onFinish(boolean success, boolean isRoot) {
            AppLockContract.AppLockView appLockView = (AppLockContract.AppLockView) HiddenAppsPresenter.this.view;
            if (appLockView == null) {
                return;
            }

            appLockView.hideLoading();
            // The list is reloaded after every hide attempt, so the view reflects whatever state
            // the task left behind.
            loadHiddenApps();

            CallbackRegistry.getInstance().sendEvent(
                    isRoot ? "root_access" : "launcher_access",
                    new CallbackRegistry.ParamsBuilder()
                            .add("value", "hide")
                            .params
            );
            if (!success) {
                appLockView.showRemoveDone();
            }
        }
    };

    private ToggleAppsTask.ToggleAppsCallback unhideCallback = new ToggleAppsTask.ToggleAppsCallback() {
        @Override
        public void onStart() {
            AppLockContract.AppLockView appLockView = (AppLockContract.AppLockView) HiddenAppsPresenter.this.view;
            if (appLockView == null) {
                return;
            }

            appLockView.showEmpty();
        }

        @Override
        public void onFinish(boolean success, boolean isRoot, HiddenApp app) {
            AppLockContract.AppLockView appLockView = (AppLockContract.AppLockView) HiddenAppsPresenter.this.view;
            if (appLockView == null) {
                return;
            }

            appLockView.hideLoading();
            loadHiddenApps();
            // For unhide, the label follows how the app was hidden (app.rootHidden), not the
            // isRoot value the task reports.
            CallbackRegistry.getInstance().sendEvent(
                    app.rootHidden ? "root_access" : "launcher_access",
                    new CallbackRegistry.ParamsBuilder()
                            .add("value", "unhide")
                            .params
            );
            // Outcomes: failure shows remove-done; success on a root-hidden app shows the error
            // view with its package and activity only when the task ran as root; success on a
            // launcher-hidden app shows start. For example, rootHidden true with isRoot false
            // shows nothing further.
            if (!success) {
                appLockView.showRemoveDone();
            } else {
                if (app.rootHidden) {
                    if (isRoot) {
                        appLockView.showError(app.packageName, app.activityName);
                    }
                } else {
                    appLockView.showStart();
                }
            }
        }
    };

    private HiddenAppsLoader.LoadCallback loadCallback = new HiddenAppsLoader.LoadCallback() {
        @Override
        public void onHiddenAppsLoaded(List<HiddenApp> items) {
            AppLockContract.AppLockView showView = (AppLockContract.AppLockView) HiddenAppsPresenter.this.view;
            if (showView == null) {
                return;
            }
            // The hidden-app-added flag is set once, on the first non-empty list, and then feeds
            // the password-tip condition in onBindView; an empty or null list leaves it unset.
            if (!AppPreferences.isHiddenAppAdded(
                    showView.getContext()) && items != null && items.size() > 0) {
                AppPreferences.setHiddenAppAdded(showView.getContext());
            }
            // The list is cached before it is shown so that updateLockItem sees the same items the
            // user sees.
            hiddenApps = items;
            showView.showItems(items);
        }
    };

    private RestoreDataTask.RestoreCallback pinCheckCallback = new RestoreDataTask.RestoreCallback() {
        @Override
        public void onRestoreFinished(boolean success) {
            AppLockContract.AppLockView appLockView = (AppLockContract.AppLockView) HiddenAppsPresenter.this.view;
            if (appLockView == null) {
                return;
            }

            Context context = appLockView.getContext();
            // The database is closed before refresh so the following load reads the restored data.
            new HiddenAppHelper();
            HiddenAppHelper.closeDatabase(context);
            refresh();
            appLockView.setLoading(success);

            AppLockContract.AppLockView attachedView = (AppLockContract.AppLockView) HiddenAppsPresenter.this.view;
            if (attachedView != null) {
                Context viewContext = attachedView.getContext();
                boolean rootPromptShown = false;
                // Repeats the root check from onBindView, but also clears the check-root flag so
                // this prompt appears once; launcher prompts follow only when no root prompt was
                // shown and the device is not marked rooted.
                if (AppPreferences.isCheckRoot(viewContext) && !AppPreferences.isHasBeenRooted(viewContext)
                        && ComponentToggler.hasPermission(viewContext)) {
                    attachedView.showSelected();
                    AppPreferences.setCheckRoot(viewContext, false);
                    HiddenAppsPresenter.this.promptShown = true;
                    rootPromptShown = true;
                }
                if (!rootPromptShown && !AppPreferences.isHasBeenRooted(viewContext)) {
                    if (!LauncherHelper.isLauncherInstalled(viewContext)) {
                        attachedView.hideProgress();
                    } else if (!LauncherHelper.isDefaultLauncher(viewContext)) {
                        attachedView.showRetry();
                    }
                }
            }

            // The Handler takes the looper of the thread running this callback, and the broadcast
            // goes out after 2000 ms whether or not the view is still attached, using the context
            // captured above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("com.welvelix.apphider.PACKAGE_RELOAD");
                    context.sendBroadcast(intent);
                    logger.logDebug("=> send PACKAGE_RELOAD broadcast");
                }
            }, 2000);
        }
    };

    /**
     * Chooses at most one prompt per bind. The priority is restore check, then root prompt, then
     * launcher install or default-launcher prompts when not rooted, then the set-password tip.
     */
    @Override
    public final void onBindView(MvpView view) {
        super.onBindView((AppLockContract.AppLockView) view);
        AppLockContract.AppLockView view1 = (AppLockContract.AppLockView) this.view;
        if (view1 != null) {
            Context context = view1.getContext();
            boolean promptShown = false;

            // When the restore check is on, the v1 backup folder is renamed before the folder
            // lookup, so the lookup sees the renamed layout.
            if (AppPreferences.isCheckRestore(context)) {
                BackupHelper.renameV1BackupFolder();
                BackupHelper.getInstance().findBackupFolder();
                view1.showDone();
                promptShown = true;
            } else if (AppPreferences.isCheckRoot(context) && !AppPreferences.isHasBeenRooted(context) && ComponentToggler.hasPermission(context)) {
                view1.showSelected();
                promptShown = true;
            }

            if (!promptShown && !AppPreferences.isHasBeenRooted(context)) {
                if (!LauncherHelper.isLauncherInstalled(context)) {
                    view1.hideProgress();
                    promptShown = true;
                } else if (!LauncherHelper.isDefaultLauncher(context)) {
                    view1.showRetry();
                    promptShown = true;
                }
            }

            boolean lockConfigured = new LockState(context).isLockConfigured();
            int tipShownTimes = AppPreferences.getSetPasswordTipShownTimes(context);
            // With tipShownTimes at 0, 1 or 2 the tip shows and the stored count becomes 1, 2 or
            // 3; at 3 the condition fails, so the tip appears at most three times, and only after
            // a hidden app was added.
            if (!promptShown && !lockConfigured && tipShownTimes <= 2 && AppPreferences.isHiddenAppAdded(context)) {
                view1.showSortDone();
                AppPreferences.setSetPasswordTipShownTimes(context, tipShownTimes + 1);
                promptShown = true;
            }

            this.promptShown = promptShown;
        }
    }

    @Override
    public final void onViewAttached() {
        // The order is color scheme, then EventBus registration, then list load, then the
        // hide-again reminder.
        AppLockContract.AppLockView view = (AppLockContract.AppLockView) this.view;
        if (view == null) {
            return;
        }

        MemoryUsageColors.getInstance();
        MemoryUsageColors.ColorScheme colorScheme = MemoryUsageColors.getLowColors();
        if (colorScheme != null) {
            view.showItem(colorScheme);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadHiddenApps();

        AppLockContract.AppLockView pendingView = (AppLockContract.AppLockView) this.view;
        if (pendingView != null) {
            Context context = pendingView.getContext();
            if (AppPreferences.isHideAgainRemindEnabled(context)) {
                String packageName = AppPreferences.getHideAgainRemindPackage(context);
                String activityName = AppPreferences.getHideAgainRemindActivity(context);
                // The reminder shows only if both stored names are non-empty and the package
                // manager still resolves that activity, so an uninstalled app shows nothing.
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)
                        && HiddenAppHelper.getAppInfo(context.getPackageManager(), packageName, activityName) != null) {
                    pendingView.showMessage(packageName, activityName);
                    promptShown = true;
                }
            }
        }
    }

    @Override
    public final void onViewDetached() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onDestroy() {
        // Each callback is nulled before cancel(true), so a task that still completes cannot call
        // back into this presenter; cancel(true) may also interrupt a running background step.
        super.onDestroy();
        if (loadAppsTask != null) {
            loadAppsTask.callback = null;
            loadAppsTask.cancel(true);
            loadAppsTask = null;
        }
        if (unhideTask != null) {
            unhideTask.callback = null;
            unhideTask.cancel(true);
            unhideTask = null;
        }
        if (hideTask != null) {
            hideTask.callback = null;
            hideTask.cancel(true);
            hideTask = null;
        }
        if (pinCheckTask != null) {
            pinCheckTask.callback = null;
            pinCheckTask.cancel(true);
            pinCheckTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryUsageColors.ColorUpdateEvent event) {
        AppLockContract.AppLockView appLockView = (AppLockContract.AppLockView) this.view;
        if (appLockView == null) {
            return;
        }
    }

    /**
     * Starts a fresh loader whose result arrives through loadCallback; without an attached view
     * nothing is loaded.
     */
    private void loadHiddenApps() {
        AppLockContract.AppLockView view = (AppLockContract.AppLockView) this.view;
        if (view == null) {
            return;
        }

        loadAppsTask = new HiddenAppsLoader(view.getContext());
        loadAppsTask.callback = loadCallback;
        AsyncTaskHelper.execute(loadAppsTask, new Void[0]);
    }

    @Override
    public final void refresh() {
        AppLockContract.AppLockView view = (AppLockContract.AppLockView) this.view;
        if (view == null) {
            return;
        }

        logger.logDebug("==> reloadHiddenApps");
        if (loadAppsTask != null) {
            // cancel(false) does not interrupt a load that is already running; dropping the
            // reference lets loadHiddenApps install the new loader.
            loadAppsTask.cancel(false);
            loadAppsTask = null;
        }
        loadHiddenApps();
    }

    /**
     * Collects every cached entry with the same package as app. For example, a package with two
     * hidden activities and unhide true hands both to the view so the user can choose; with unhide
     * false, or with a single match, one ToggleAppsTask gets the whole list. A package missing
     * from the cache gives the task an empty list.
     */
    @Override
    public final void updateLockItem(HiddenApp app, boolean unsilence, boolean unhide) {
        logger.logDebug("==> unhideApp");

        AppLockContract.AppLockView view = (AppLockContract.AppLockView) this.view;
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        List<HiddenApp> appList = new ArrayList<>();
        String appPkg = app.packageName;
        for (HiddenApp hiddenApp : hiddenApps) {
            if (appPkg.equals(hiddenApp.packageName)) {
                appList.add(hiddenApp);
            }
        }

        if (unhide && appList.size() > 1) {
            view.showItemUpdated(app, appList, unsilence);
        } else {
            unhideTask = new ToggleAppsTask(context, appList, app, unsilence);
            unhideTask.callback = unhideCallback;
            AsyncTaskHelper.execute(unhideTask, new Void[0]);
        }
    }

    @Override
    public final void openLockItem(HiddenAppHelper.SelectableAppInfo appInfo) {
        AppLockContract.AppLockView view = (AppLockContract.AppLockView) this.view;
        if (view == null) {
            return;
        }

        // The hide result arrives through hideCallback, which reloads the list and tracks the
        // action.
        hideTask = new ToggleAppTask(view.getContext(), appInfo);
        hideTask.callback = hideCallback;
        AsyncTaskHelper.execute(hideTask, new Void[0]);
    }

    @Override
    public final void dismissDialog() {
        AppLockContract.AppLockView view = (AppLockContract.AppLockView) this.view;
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        // Root access marks the device as rooted, which suppresses the launcher prompts in
        // onBindView and the restore callback from then on.
        if (ComponentToggler.hasRootAccess(view.getContext())) {
            AppPreferences.setHasBeenRooted(context, true);
            view.showCancel();
        } else {
            if (LauncherHelper.isLauncherInstalled(context)) {
                ActivityInfo currentLauncher = LauncherHelper.getHomeActivityInfo(context);

                logger.logDebug("Default Launcher =>" + currentLauncher.packageName);
                if (!LauncherHelper.isDefaultLauncher(context)) {
                    view.showRetry();
                }
            } else {
                view.hideProgress();
            }
        }
        // Cleared on every branch, so the root prompt from onBindView and the restore callback
        // does not come back after the dialog is dismissed.
        AppPreferences.setCheckRoot(context, false);
    }

    @Override
    public final void setLockEnabled(boolean isRoot) {
        AppLockContract.AppLockView view = (AppLockContract.AppLockView) this.view;
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        BackupHelper backupHelper = BackupHelper.getInstance();
        // Preferences are loaded from the backup before the PIN is read; the log records only
        // whether a PIN or password is set, never its value.
        backupHelper.loadPreferencesFromBackup();
        String pinOrPassword = backupHelper.getBackupPinOrPassword();
        BackupHelper.logger.logDebug("pin or password is " + (TextUtils.isEmpty(pinOrPassword) ? "empty" : "set"));
        // The restore task runs when the backup has no PIN or password or when isRoot is false;
        // only a set PIN together with isRoot true shows refresh instead.
        if (TextUtils.isEmpty(backupHelper.getBackupPinOrPassword()) || !isRoot) {
            pinCheckTask = new RestoreDataTask(context);
            pinCheckTask.callback = pinCheckCallback;
            AsyncTaskHelper.execute(pinCheckTask, new Void[0]);
        } else {
            view.showRefresh();
        }
    }
}
