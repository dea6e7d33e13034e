/*
 * Defines the similar-photo screen's contract. The view is told when a scan starts and ends and
 * how far it has got. It also learns which groups were found (with or without their total size) or
 * that none were, and how a clean progresses and ends. The presenter exposes one action, cleaning
 * a chosen set of photos.
 */
package com.alsato.boost.similarphoto.ui.contract;

import android.content.Context;

import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface SimilarPhotoContract {
    interface SimilarPhotoView extends MvpView {

        void onScanStart();

        void onScanFinished();

        void showScanProgress(int scannedPhotoCount, int totalPhotoCount);

        void showCleaningFile(String cleaningFile, int cleanedCount);

        void showCleanProgress(int progress);

        void showPhotoGroups(List<PhotoGroup> groupList);

        void showPhotoGroupsWithSize(List<PhotoGroup> groupList, long totalSize);

        void showNoPhotos();

        /**
         * SimilarPhotoMainPresenter passes the clean task's successful count here and keeps the
         * fail count for its own log.
         */
        void showCleanResult(List<PhotoGroup> photoGroups, long cleanSize, int successCount);

        Context getContext();
    }

    interface SimilarPhotoPresenter extends Presenter {
        /**
         * 删除照片
         */
        void cleanPhotos(Set<SimilarPhoto> photoSet);
    }
}
