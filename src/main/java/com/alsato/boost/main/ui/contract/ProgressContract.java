/*
 * MVP contract for a cleaning progress screen. The view shows a numeric progress value, app info
 * in a color scheme and the final MemoryInfo result, and exposes its Context; the presenter adds
 * no methods.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryUsageColors.ColorScheme;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface ProgressContract {

    interface ProgressView extends MvpView {

        void showProgress(int progress);

        void showAppInfo(ColorScheme scheme);

        void showCleanResult(MemoryInfo memoryInfo);

        Context getContext();
    }

    interface ProgressPresenter extends Presenter {
    }
}
