/*
 * Drives the recycle-bin screen. Each refreshData call, through a PublishSubject, reloads the
 * bin's photo groups on an IO thread and delivers them to the view on the main thread.
 * deletePhotos and restorePhotos each run one background task whose callbacks relay file and
 * percentage progress to the view. The reload pipeline and the RecycledPhotoManager are created in
 * onTakeView, so reloads only happen between onTakeView and onDropView, which cancels both tasks,
 * detaches their callbacks and disposes the pipeline.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import com.alsato.boost.common.AppSingleton;
import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.task.DeleteRecycledPhotosTask;
import com.alsato.boost.similarphoto.task.RestoreRecycledPhotosTask;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.alsato.boost.similarphoto.ui.contract.PhotoRecycleBinContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.AsyncTaskHelper;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Set;

public class PhotoRecycleBinPresenter extends BaseMvpPresenter
        implements PhotoRecycleBinContract.RecycleBinPresenter {
    static final ThLogger LOG = ThLogger.forClass(PhotoRecycleBinPresenter.class);

    /**
     * Handle to the reload pipeline built in onTakeView; disposed and cleared in onDropView.
     */
    private Disposable subscription;

    // RxJava 用于在刷新时加载回收站中的图片
    private PublishSubject<Object> subject = PublishSubject.create();

    /**
     * Created afresh in each onTakeView from the view's context and read by the reload mapper on
     * the IO thread; null before the first onTakeView.
     */
    RecycledPhotoManager manager;
    /**
     * At most one delete task is tracked; a new deletePhotos call cancels and detaches the
     * previous one before replacing it.
     */
    private DeleteRecycledPhotosTask deleteTask;
    private RestoreRecycledPhotosTask restoreTask;

    /**
     * Reads the presenter's view on every event, so events arriving after onDropView are dropped
     * by the null check.
     */
    private final DeleteRecycledPhotosTask.Callback deleteCallback = new DeleteRecycledPhotosTask.Callback() {
        @Override
        public void onResult(String deletingFilePath, int deletedPhotoCount) {
            PhotoRecycleBinContract.RecycleBinView view =
                    (PhotoRecycleBinContract.RecycleBinView) PhotoRecycleBinPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showDeletingFile(deletingFilePath, deletedPhotoCount);
        }

        @Override
        public void onProgress(int progress) {
            PhotoRecycleBinContract.RecycleBinView view =
                    (PhotoRecycleBinContract.RecycleBinView) PhotoRecycleBinPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showDeleteProgress(progress);
        }

        @Override
        public void onStarted() {
            PhotoRecycleBinContract.RecycleBinView view =
                    (PhotoRecycleBinContract.RecycleBinView) PhotoRecycleBinPresenter.this.view;
            if (view == null) {
                return;
            }

            // The task's onStarted hook is where the view hears that deletion finished, and
            // refreshData then queues a reload of the bin; neither happens if no view is attached.
            view.onDeleteFinished();
            refreshData();
        }
    };

    /**
     * Same pattern as deleteCallback, with the restore-specific view calls.
     */
    private final RestoreRecycledPhotosTask.Callback restoreCallback = new RestoreRecycledPhotosTask.Callback() {
        @Override
        public void onResult(String restoredFilePath, int restoredPhotoCount) {
            PhotoRecycleBinContract.RecycleBinView view =
                    (PhotoRecycleBinContract.RecycleBinView) PhotoRecycleBinPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showRestoringFile(restoredFilePath, restoredPhotoCount);
        }

        @Override
        public void onProgress(int progress) {
            PhotoRecycleBinContract.RecycleBinView view =
                    (PhotoRecycleBinContract.RecycleBinView) PhotoRecycleBinPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showRestoreProgress(progress);
        }

        @Override
        public void onStarted() {
            PhotoRecycleBinContract.RecycleBinView view =
                    (PhotoRecycleBinContract.RecycleBinView) PhotoRecycleBinPresenter.this.view;
            if (view == null) {
                return;
            }

            view.onRestoreFinished();
            refreshData();
        }
    };

    @Override
    public void onTakeView(MvpView mvpView) {
        // The cast assumes the attached view implements RecycleBinView; any other MvpView throws
        // ClassCastException here.
        PhotoRecycleBinContract.RecycleBinView view = (PhotoRecycleBinContract.RecycleBinView) mvpView;
        manager = new RecycledPhotoManager(view.getContext());
        // The subject's item is ignored, since each emission only means load again. manager is
        // read as a field at apply time, so the manager built by the latest onTakeView is used.
        Function<Object, List<RecycledPhotoGroup>> mapper = new Function<Object, List<RecycledPhotoGroup>>() {
            @Override
            public List<RecycledPhotoGroup> apply(Object o) {
                return manager.getRecycledPhotoGroups();
            }
        };
        // The first observeOn moves the load onto the IO scheduler, and the second brings the list
        // back to the main thread for the view. A PublishSubject only reaches current subscribers,
        // so refreshData calls made before this subscription exists are lost.
        subscription =
                subject.observeOn(Schedulers.io())
                        .map(mapper)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<RecycledPhotoGroup>>() {
                            @Override
                            public void accept(List<RecycledPhotoGroup> photoGroupList) {
                                PhotoRecycleBinContract.RecycleBinView view =
                                        (PhotoRecycleBinContract.RecycleBinView) PhotoRecycleBinPresenter.this.view;
                                if (view != null) {
                                    view.showPhotoGroups(photoGroupList);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // A load error is only logged. Under RxJava rules it also ends this
                            // subscription, so later refreshData calls show nothing until the next
                            // onTakeView.
                            @Override
                            public void accept(Throwable throwable) {
                                LOG.logThrowable(throwable);
                            }
                        });
    }

    @Override
    public void onDropView() {
        // Clearing the callback drops the task's link to deleteCallback, and nulling the field
        // lets a later deletePhotos start from scratch.
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask.callback = null;
            deleteTask = null;
        }

        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask.callback = null;
            restoreTask = null;
        }

        // Only the subscription is disposed; the subject survives and the next onTakeView
        // subscribes to it again.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void refreshData() {
        // AppSingleton.INSTANCE is only a non-null item, because RxJava rejects null emissions;
        // its value is never read.
        subject.onNext(AppSingleton.INSTANCE);
    }

    @Override
    public void deletePhotos(Set<RecycledPhoto> photoSet) {
        // The previous task is cancelled and detached even if the view check below returns early,
        // in which case deleteTask still points at the cancelled task.
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask.callback = null;
        }

        PhotoRecycleBinContract.RecycleBinView view = (PhotoRecycleBinContract.RecycleBinView) this.view;
        if (view == null) {
            return;
        }

        // The set is handed to the task as given and started with no parameters.
        deleteTask = new DeleteRecycledPhotosTask(view.getContext(), photoSet);
        deleteTask.callback = deleteCallback;
        AsyncTaskHelper.execute(deleteTask, new Void[]{});
    }

    @Override
    public void restorePhotos(Set<RecycledPhoto> photoSet) {
        // Same replacement rule as deletePhotos: only one restore task is tracked at a time.
        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask.callback = null;
        }

        PhotoRecycleBinContract.RecycleBinView view = (PhotoRecycleBinContract.RecycleBinView) this.view;
        if (view == null) {
            return;
        }

        restoreTask = new RestoreRecycledPhotosTask(view.getContext(), photoSet);
        restoreTask.callback = restoreCallback;
        AsyncTaskHelper.execute(restoreTask, new Void[]{});
    }
}
