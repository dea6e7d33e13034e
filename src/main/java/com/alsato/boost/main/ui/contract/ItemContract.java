/*
 * MVP contract for an item screen: the view renders a memory-usage color scheme, and the presenter
 * adds no methods.
 */
package com.alsato.boost.main.ui.contract;

import com.alsato.boost.common.MemoryUsageColors.ColorScheme;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface ItemContract {

    interface ItemView extends MvpView {

        void showColorScheme(ColorScheme scheme);
    }

    interface ItemPresenter extends Presenter {
    }
}
