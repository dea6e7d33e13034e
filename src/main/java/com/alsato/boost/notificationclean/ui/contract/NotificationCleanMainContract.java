package com.alsato.boost.notificationclean.ui.contract;

import com.alsato.boost.notificationclean.db.NotificationManager2;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface NotificationCleanMainContract {
    interface NotificationCleanMainView extends MvpView {
        /**
         * The view owns the reader from here on and closes it when it takes the next one.
         */
        void showNotifications(NotificationManager2 notifications);
    }

    interface NotificationCleanMainPresenter extends Presenter {
        void loadNotifications();

        void openNotification(int id, String key);

        void removeNotification(int id);

        void clearAllNotifications();
    }
}
