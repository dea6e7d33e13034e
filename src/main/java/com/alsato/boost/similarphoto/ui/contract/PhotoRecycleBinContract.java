/*
 * Defines the recycle-bin screen's contract. The view receives photo groups, per-file and
 * percentage progress, and completion signals. The presenter reloads the bin and deletes or
 * restores a chosen set of recycled photos, and PhotoRecycleBinPresenter implements it against
 * this view.
 */
package com.alsato.boost.similarphoto.ui.contract;

import android.content.Context;

import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface PhotoRecycleBinContract {
    interface RecycleBinView extends MvpView {
        void showPhotoGroups(List<RecycledPhotoGroup> groupList);

        void showDeletingFile(String deletingFilePath, int photoSize);
        void showRestoringFile(String deletingFilePath, int photoSize);

        void showDeleteProgress(int progress);
        void showRestoreProgress(int progress);

        /**
         * The presenter uses this context to build its RecycledPhotoManager and the delete and
         * restore tasks.
         */
        Context getContext();

        void onDeleteFinished();
        void onRestoreFinished();
    }

    interface RecycleBinPresenter extends Presenter {
        void refreshData();

        void deletePhotos(Set<RecycledPhoto> photoSet);
        void restorePhotos(Set<RecycledPhoto> photoSet);
    }
}
