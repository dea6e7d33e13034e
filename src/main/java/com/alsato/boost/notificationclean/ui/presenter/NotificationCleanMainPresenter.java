/*
 * Presenter of the cleaned notification list: it reads the stored notifications from
 * NotificationCleanManager and hands the reader to the view. Opening, removing and clearing each
 * change the store through the manager and then call loadNotifications, so the list shows the
 * store as it is after the action. Each method does nothing while no view is attached, since the
 * view also supplies the context.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import android.text.TextUtils;

import com.alsato.boost.notificationclean.manager.NotificationCleanManager;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

/**
 * Reads the cleaned notifications for the list, and opens, removes or clears them.
 */
public class NotificationCleanMainPresenter
        extends BaseMvpPresenter<NotificationCleanMainContract.NotificationCleanMainView>
        implements NotificationCleanMainContract.NotificationCleanMainPresenter {
    private static final ThLogger LOG = ThLogger.forClass(NotificationCleanMainPresenter.class);

    @Override
    public void onViewAttached() {
        // Notifications cleaned while the screen was away show up on return.
        loadNotifications();
    }

    @Override
    public void loadNotifications() {
        // Read once into a local so the null check and the later use see the same view.
        NotificationCleanMainContract.NotificationCleanMainView view = this.view;
        if (view == null) {
            return;
        }
        view.showNotifications(NotificationCleanManager.getInstance(view.getContext()).queryNotifications());
    }

    /**
     * The key is the system's notification key, "user|package|id|tag|uid"; its package names the
     * app to open when the notification's own intent is gone.
     */
    @Override
    public void openNotification(int id, String key) {
        NotificationCleanMainContract.NotificationCleanMainView view = this.view;
        if (view == null) {
            return;
        }
        String packageName = null;
        if (!TextUtils.isEmpty(key)) {
            // For a key such as "0|com.sample.notes|12|null|10123", the split gives five parts and
            // parts[1] is "com.sample.notes". A key without a bar leaves packageName null. The bar
            // is escaped because split takes a regular expression.
            String[] parts = key.split("\\|");
            if (parts.length > 1) {
                packageName = parts[1];
            }
        }
        if (!NotificationCleanManager.getInstance(view.getContext()).openNotification(id, packageName)) {
            // A failed open is only logged; the list is reloaded anyway.
            LOG.logWarn("Nothing to open for notification " + id);
        }
        loadNotifications();
    }

    @Override
    public void removeNotification(int id) {
        NotificationCleanMainContract.NotificationCleanMainView view = this.view;
        if (view == null) {
            return;
        }
        NotificationCleanManager.getInstance(view.getContext()).deleteNotification(id);
        loadNotifications();
    }

    @Override
    public void clearAllNotifications() {
        NotificationCleanMainContract.NotificationCleanMainView view = this.view;
        if (view == null) {
            return;
        }
        NotificationCleanManager.getInstance(view.getContext()).clearAllNotifications();
        loadNotifications();
    }
}
