package com.alsato.boost.phoneboost.ui.contract;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Collection;

/**
 * The clean screen starts its boosting animation, then learns how much memory was freed.
 */
public interface CleanMemoryContract {

    interface View extends MvpView {
        void onBoostingStart();

        void setFreedSize(long freedSize);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        /**
         * Null stops the background processes of all installed apps (running apps cannot be seen).
         */
        void cleanMemory(Collection<RunningApp> apps);
    }
}
