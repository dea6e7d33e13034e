/*
 * Presenter of the notification clean settings. On attach it loads the app list from
 * NotificationCleanManager into the view. It also stores the on/off state through
 * NotificationUtils, and flips and saves one app's status. Each method returns at once while no
 * view is attached, because the context comes from the view.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;
import com.alsato.boost.notificationclean.model.NotificationItem;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

/**
 * Switches notification clean on or off, and keeps an app's notifications in the bar or cleans
 * them.
 */
public class NotificationCleanSettingPresenter
        extends BaseMvpPresenter<NotificationCleanSettingContract.NotificationCleanSettingView>
        implements NotificationCleanSettingContract.NotificationCleanSettingPresenter {
    private static final ThLogger LOG = ThLogger.forClass(NotificationCleanSettingPresenter.class);

    @Override
    public void onViewAttached() {
        loadApps();
    }

    @Override
    public void loadApps() {
        NotificationCleanSettingContract.NotificationCleanSettingView view = this.view;
        if (view == null) {
            return;
        }
        view.showApps(NotificationCleanManager.getInstance(view.getContext()).getNotificationItems());
    }

    @Override
    public void setNotificationCleanEnabled(boolean enabled) {
        NotificationCleanSettingContract.NotificationCleanSettingView view = this.view;
        if (view == null) {
            return;
        }
        // Only the stored flag changes; the activity updates the app toggles itself.
        NotificationUtils.setNotificationCleanEnabled(view.getContext(), enabled);
    }

    @Override
    public void toggleAppStatus(NotificationItem item) {
        NotificationCleanSettingContract.NotificationCleanSettingView view = this.view;
        if (view == null) {
            return;
        }
        // STATUS_CLEAN becomes STATUS_KEEP, and any other value becomes STATUS_CLEAN, so a stray
        // status turns into clean on the first tap. The item is changed in place before saving,
        // which lets the view show the new status with a redraw.
        item.status = item.status == NotificationItem.STATUS_CLEAN ? NotificationItem.STATUS_KEEP : NotificationItem.STATUS_CLEAN;
        NotificationCleanManager.getInstance(view.getContext()).setAppStatus(item.packageName, item.status);
        LOG.logDebug("Status of " + item.packageName + ": " + item.status);
        view.showAppStatusChanged(item);
    }
}
