package com.alsato.boost.phoneboost.ui.contract;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

/**
 * The scan screen shows the running apps as the scan finds them, then the final list.
 */
public interface ScanMemoryContract {

    interface View extends MvpView {
        void showScanResult(long totalSize, List<RunningApp> runningAppList);

        void onScanFinished(long totalSize, List<RunningApp> runningAppList);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void scanMemory();
    }
}
