/*
 * Pairs the settings screen with its presenter. In the shown presenter, loadApps answers with
 * showApps and toggleAppStatus with showAppStatusChanged, while setNotificationCleanEnabled stores
 * the on/off state without calling back the view.
 */
package com.alsato.boost.notificationclean.ui.contract;

import com.alsato.boost.notificationclean.model.NotificationItem;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface NotificationCleanSettingContract {
    interface NotificationCleanSettingView extends MvpView {
        void showApps(List<NotificationItem> items);

        void showAppStatusChanged(NotificationItem item);
    }

    interface NotificationCleanSettingPresenter extends Presenter {
        void loadApps();

        void setNotificationCleanEnabled(boolean enabled);

        void toggleAppStatus(NotificationItem item);
    }
}
