package com.alsato.boost.batterysaver.ui.contract;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Pairs the view and presenter of the hibernate screen.
 */
public final class HibernateAppContract {

    public interface View extends MvpView {
        void showHibernatingStart(int hibernatedCount);

        void showHibernatingProgress(PackageIconModel packageIconModel);

        void openResultPage(int hibernatedCount);
    }

    /**
     * Hibernates the apps in HibernateAppsHolder once the view starts.
     */
    public interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
    }
}
