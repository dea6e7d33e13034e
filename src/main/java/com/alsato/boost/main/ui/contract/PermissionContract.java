/*
 * MVP contract for a permission screen. The view shows an item in a color scheme or an empty state
 * and exposes its Context, and the presenter reports whether the feature is enabled and reloads
 * configuration.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryUsageColors.ColorScheme;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface PermissionContract {

    interface PermissionView extends MvpView {

        void showItem(ColorScheme scheme);

        void showEmptyView();

        Context getContext();
    }

    interface PermissionPresenter extends Presenter {

        boolean isEnabled();

        void refreshConfig();
    }
}
