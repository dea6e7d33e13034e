package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryUsageColors;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.model.HiddenApp;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

/**
 * Contract for the lock list screen. The view covers list, loading, error, empty and junk-progress
 * states.
 */
public interface AppLockContract {

    interface AppLockView extends MvpView {

        void showItem(MemoryUsageColors.ColorScheme scheme);

        /**
         * Passes the changed app with the full list so the view can refresh one row in context.
         */
        void showItemUpdated(HiddenApp updated, List<HiddenApp> items, boolean lockMode);

        void showMessage(String title, String msg);

        void showItems(List<HiddenApp> items);

        void setLoading(boolean loading);

        void hideLoading();

        void showError(String title, String error);

        Context getContext();

        void showEmpty();

        void showCancel();

        void showRefresh();

        void showRemoveDone();

        void showSortDone();

        void showRetry();

        void showSelected();

        /**
         * An app was unhidden and is back in the launcher.
         */
        void showStart();

        /**
         * A backup from an earlier install was found; offer to restore it.
         */
        void showDone();

        /**
         * The launcher that hides apps is not installed; offer to install it.
         */
        void hideProgress();
    }

    interface AppLockPresenter extends Presenter {

        void dismissDialog();

        void openLockItem(HiddenAppHelper.SelectableAppInfo item);

        /**
         * isLockMode is passed through with the checked state for that item.
         */
        void updateLockItem(HiddenApp item, boolean isChecked, boolean isLockMode);

        void setLockEnabled(boolean isEnabled);

        void refresh();
    }
}
