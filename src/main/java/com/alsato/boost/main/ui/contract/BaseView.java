/*
 * Marker view interface that adds nothing to the base MvpView contract.
 */
package com.alsato.boost.main.ui.contract;

import com.welvelix.common.ui.mvp.view.MvpView;

public interface BaseView extends MvpView {
}
