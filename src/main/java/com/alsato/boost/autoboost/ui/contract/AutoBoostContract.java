package com.alsato.boost.autoboost.ui.contract;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Collection;

/**
 * The auto boost panel starts its boosting animation, then learns how much memory was freed.
 */
public interface AutoBoostContract {

    interface AutoBoostContractView extends MvpView {
        void setMemoryToFree(long size);

        void showBoostingAnimation();
    }

    interface AutoBoostContractPresenter extends Presenter {
        /**
         * Null stops the background processes of all installed apps (running apps cannot be seen).
         */
        void boostApps(Collection<RunningApp> apps);
    }
}
