package com.alsato.boost.networkanalysis.ui.contract;

import android.content.Context;

import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Set;

/**
 * Pairs the view and presenter of the network analysis main screen.
 */
public final class NetworkAnalysisMainContract {

    public interface View extends MvpView {
        void showLoadingState();

        void resetAdapterIfPending();

        /**
         * showSpeed is false for the first listing, taken before any traffic was measured, and
         * true once speeds were measured; selected then holds the apps to preselect.
         */
        void showScanResult(boolean showSpeed, NetworkQuery current, Set<AppTrafficInfo> selected);

        void showStatus(String status);

        Context getActivityContext();
    }

    public interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        /**
         * Lists the apps, measures their traffic over two seconds and shows it with the speeds.
         */
        void refresh();
    }
}
