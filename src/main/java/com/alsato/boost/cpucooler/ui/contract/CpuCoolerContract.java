/*
 * Pairs the cooler screen's view callbacks with the presenter's single entry point, startCooling.
 * The presenter calls the view methods in response to sensor checks, the cooling task and
 * temperature events.
 */
package com.alsato.boost.cpucooler.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface CpuCoolerContract {

    interface CpuCoolerViewContract extends MvpView {
        Context getHostContext();

        void showTemperature(float f);

        void showSensorUnavailable();

        void startScanAnimation();

        void animateCooling(float f);
    }

    interface CpuCoolerPresenterContract extends Presenter {
        void startCooling();
    }
}
