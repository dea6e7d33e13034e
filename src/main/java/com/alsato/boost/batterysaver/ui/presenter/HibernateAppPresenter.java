package com.alsato.boost.batterysaver.ui.presenter;

import androidx.annotation.NonNull;

import com.alsato.boost.batterysaver.business.HibernateAppsController;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppsHolder;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.security.MessageDigest;
import java.util.List;

/**
 * Takes the apps handed to the screen when it starts, hibernates them one by one and tells the view about the
 * start, each app and the end.
 */
public class HibernateAppPresenter extends BaseMvpPresenter<HibernateAppContract.View> implements HibernateAppContract.Presenter {
    private static final ThLogger logger = ThLogger.forClass(HibernateAppPresenter.class);

    private HibernateAppsController controller;

    /**
     * Runs on start, not when the view is taken: the screen hands the apps to HibernateAppsHolder
     * in its onCreate, after the view was taken. The holder empties on taking, so a later start
     * hibernates nothing again.
     */
    @Override
    public void onViewAttached() {
        List<String> packageNames = HibernateAppsHolder.getInstance().takePackageNames();
        if (packageNames.isEmpty()) {
            return;
        }
        logger.logDebug("Hibernate " + packageNames.size() + " apps");
        controller = new HibernateAppsController(view.getContext());
        controller.hibernate(packageNames, new HibernateAppsController.Listener() {
            @Override
            public void onHibernateStart(int count) {
                HibernateAppContract.View view = HibernateAppPresenter.this.view;
                if (view != null) {
                    view.showHibernatingStart(count);
                }
            }

            @Override
            public void onAppHibernated(String packageName) {
                HibernateAppContract.View view = HibernateAppPresenter.this.view;
                if (view != null) {
                    view.showHibernatingProgress(new HibernatingApp(packageName));
                }
            }

            @Override
            public void onHibernateFinished(int hibernatedCount) {
                HibernateAppContract.View view = HibernateAppPresenter.this.view;
                if (view != null) {
                    view.openResultPage(hibernatedCount);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            controller.cancel();
        }
        super.onDestroy();
    }

    /**
     * The app being hibernated, as the icon model the view loads.
     */
    private static final class HibernatingApp implements PackageIconModel {
        private final String packageName;

        HibernatingApp(String packageName) {
            this.packageName = packageName;
        }

        @NonNull
        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(packageName.getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof HibernatingApp && packageName.equals(((HibernatingApp) other).packageName);
        }

        @Override
        public int hashCode() {
            return packageName.hashCode();
        }
    }
}
