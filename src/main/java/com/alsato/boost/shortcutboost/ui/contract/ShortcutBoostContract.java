/*
 * Defines the two sides of the shortcut-boost screen: a presenter that starts the boost, and a
 * view that shows animation, freed size and completion.
 */
package com.alsato.boost.shortcutboost.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface ShortcutBoostContract {
    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void startBoost();
    }

	interface View2 extends MvpView {
        Context getViewContext();

        void startBoostAnimation();

        void showFreedSize(long freedSize);

        void showCompletedState();
    }
}
