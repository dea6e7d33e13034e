/*
 * MVP contract for a dialog whose view only exposes its Context and whose presenter adds no
 * methods.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface DialogContract {

    interface DialogView extends MvpView {
        Context getContext();
    }

    interface DialogPresenter extends Presenter {
    }
}
