/*
 * Binds the base view contract to the base MVP presenter and adds no behavior of its own beyond a
 * class logger.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.main.ui.contract.BasePresenter;
import com.alsato.boost.main.ui.contract.BaseView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

public class SettingsPresenter extends BaseMvpPresenter<BaseView> implements BasePresenter {

    private static final ThLogger logger = ThLogger.forClass(SettingsPresenter.class);
}
