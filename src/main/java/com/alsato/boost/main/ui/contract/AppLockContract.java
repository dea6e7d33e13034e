package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryUsageColors.ColorScheme;
import com.welvelix.apphider.apps.SelectableAppInfo;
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

        void showItem(ColorScheme scheme);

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

        void showProgress();

        void showCancel();

        void showJunkProgress();

        void showJunkDone();

        void showRefresh();

        void showRemoveDone();

        void showSortDone();

        void showRetry();

        void showSelected();
    }

    interface AppLockPresenter extends Presenter {

        void dismissDialog();

        void openLockItem(SelectableAppInfo item);

        /**
         * isLockMode is passed through with the checked state for that item.
         */
        void updateLockItem(HiddenApp item, boolean isChecked, boolean isLockMode);

        void setLockEnabled(boolean isEnabled);

        void refresh();
    }
}
