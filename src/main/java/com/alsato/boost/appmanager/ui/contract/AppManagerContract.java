package com.alsato.boost.appmanager.ui.contract;

import com.alsato.boost.appmanager.ui.view.AppListHost;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Set;

public final class AppManagerContract {

    public interface AppManagerView extends MvpView, AppListHost {
    }

    public interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        /**
         * Loads the user apps, then computes their sizes.
         */
        void loadApps();

        void refreshApps();

        /**
         * Starts the system uninstall screen for each package; the user confirms each there.
         */
        void uninstallApps(Set<String> packageNames);

        void backupApps(Set<String> packageNames);

        void backupApp(String packageName);

        void shareApp(String packageName);
    }

    private AppManagerContract() {
    }
}
