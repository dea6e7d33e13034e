/*
 * Marker presenter interface that adds nothing to the base Presenter contract.
 */
package com.alsato.boost.main.ui.contract;

import com.welvelix.common.ui.mvp.presenter.Presenter;

public interface BasePresenter extends Presenter {
}
