/*
 * Runs the similar-photo screen: the first time a view attaches it starts a background scan, and
 * cleanPhotos starts a task that moves the chosen photos to the recycle bin. Scan start, progress,
 * cancel and final results go straight to the view. Intermediate group lists and the end-of-scan
 * signal pass through a PublishSubject throttled to one result per half second and are delivered
 * on the main thread. photoGroups holds the latest list from a completed scan or clean and is
 * handed to the next clean task, so a clean relies on an earlier scan result.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import com.alsato.boost.similarphoto.task.MoveToRecycleBinTask;
import com.alsato.boost.similarphoto.task.ScanSimilarPhotosTask;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.AsyncTaskHelper;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SimilarPhotoMainPresenter
        extends BaseMvpPresenter
        implements SimilarPhotoContract.SimilarPhotoPresenter {
    private static final ThLogger LOG = ThLogger.forClass(SimilarPhotoMainPresenter.class);

    /**
     * Started once, in the first onViewAttached; kept so onDropView can detach and cancel it.
     */
    private ScanSimilarPhotosTask scanTask;
    /**
     * Cleared on the first onViewAttached whether or not a view was present, so a null view at
     * that moment means no later attach starts a scan.
     */
    private boolean firstLoad = true;

    /**
     * Only one clean task is tracked; cleanPhotos detaches and cancels any earlier one.
     */
    private MoveToRecycleBinTask cleanTask;

    private Disposable subscription;
    /**
     * Set by onScanComplete or by a clean's onComplete; null until one of them runs, and passed
     * unchanged to each new MoveToRecycleBinTask.
     */
    private List<PhotoGroup> photoGroups;

    /**
     * Carries partial scan results to the throttled subscription made in onTakeView; emissions
     * with no subscriber are lost.
     */
    private PublishSubject<ScanResult> resultSubject = PublishSubject.create();

    private final MoveToRecycleBinTask.ProgressListener cleanCallback = new MoveToRecycleBinTask.ProgressListener() {
        @Override
        public void onResult(String fileToClean, int deletedFilesCount) {
            SimilarPhotoContract.SimilarPhotoView view =
                    (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showCleaningFile(fileToClean, deletedFilesCount);
        }

        @Override
        public void onProgress(int progress) {
            SimilarPhotoContract.SimilarPhotoView view =
                    (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showCleanProgress(progress);
        }

        @Override
        public void onComplete(List<PhotoGroup> photoGroups,
                               long cleanedSize,
                               int successfulCount,
                               int failCount) {
            // Stored before the view check, so a clean that ends with no view attached still
            // updates what the next cleanPhotos uses.
            SimilarPhotoMainPresenter.this.photoGroups = photoGroups;

            SimilarPhotoContract.SimilarPhotoView view =
                    (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showCleanResult(photoGroups, cleanedSize, successfulCount);

            // A fail count of zero or less is logged at debug level; any failure is logged as an
            // error with both counts.
            if (failCount <= 0) {
                LOG.logDebug("Success to clean similar photos, successCount: " + successfulCount);
            } else {
                LOG.logError("Fail to clean similar photos, successCount: " + successfulCount + ", failedCount: " + failCount);
            }
        }
    };

    private final ScanSimilarPhotosTask.Callback scanCallback = new ScanSimilarPhotosTask.Callback() {
        @Override
        public void onProgress(int scannedFileCount, int totalFileCount) {
            SimilarPhotoContract.SimilarPhotoView view =
                    (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showScanProgress(scannedFileCount, totalFileCount);
        }

        @Override
        public void onGroupsFound(List<PhotoGroup> photoGroupList) {
            // Each partial list becomes a non-empty ScanResult, which the throttle drops if a
            // newer result arrives within the same half second.
            ScanResult result = new ScanResult();
            result.empty = false;
            result.photoGroups = photoGroupList;
            resultSubject.onNext(result);
        }

        @Override
        public void onFinished() {
            // The end of a scan is signalled as an empty ScanResult. Example: if onGroupsFound and
            // then onFinished fire within one 500 ms window, throttleLast emits only this result,
            // and the view gets showNoPhotos.
            ScanResult result = new ScanResult();
            result.empty = true;
            resultSubject.onNext(result);
        }

        @Override
        public void onStarted() {
            SimilarPhotoContract.SimilarPhotoView view =
                    (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.onScanStart();
        }

        // A cancelled scan is reported to the view as a finished scan.
        @Override
        public void onCancelled() {
            SimilarPhotoContract.SimilarPhotoView view =
                    (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.onScanFinished();
        }

        // The final list bypasses the throttle, reaching the view directly with the total size. It
        // is stored in photoGroups only when a view exists.
        @Override
        public void onScanComplete(List<PhotoGroup> photoGroupList, long totalPhotosSize) {
            SimilarPhotoContract.SimilarPhotoView view =
                    (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
            if (view == null) {
                return;
            }

            photoGroups = photoGroupList;

            view.showPhotoGroupsWithSize(photoGroupList, totalPhotosSize);
        }
    };

    @Override
    public void onDropView() {
        // The callback is cleared before cancelling, so the task no longer holds scanCallback when
        // cancel(true) interrupts it.
        if (scanTask != null) {
            scanTask.callback = null;
            scanTask.cancel(true);
            scanTask = null;
        }

        if (cleanTask != null) {
            cleanTask.callback = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }

        // Only the subscription is disposed; resultSubject lives on for the next onTakeView.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void onViewAttached() {
        // Later attaches skip this block, so at most one scan runs per presenter instance.
        if (firstLoad) {
            SimilarPhotoContract.SimilarPhotoView view = (SimilarPhotoContract.SimilarPhotoView) this.view;
            if (view != null) {
                scanTask = new ScanSimilarPhotosTask(view.getContext());
                scanTask.callback = scanCallback;
                AsyncTaskHelper.execute(scanTask, new Void[]{});
            }
            firstLoad = false;
        }
    }

    @Override
    public void cleanPhotos(Set<SimilarPhoto> photoSet) {
        SimilarPhotoContract.SimilarPhotoView view = (SimilarPhotoContract.SimilarPhotoView) this.view;
        if (view == null) {
            return;
        }

        // Any earlier cleanTask is detached and cancelled before its reference is replaced.
        if (cleanTask != null) {
            cleanTask.callback = null;
            cleanTask.cancel(true);
        }
        // photoGroups may still be null here if no scan or clean has completed; it is passed to
        // the task as is.
        cleanTask = new MoveToRecycleBinTask(view.getContext(), photoGroups, photoSet);
        cleanTask.callback = cleanCallback;
        AsyncTaskHelper.execute(cleanTask, new Void[]{});
    }

    @Override
    public void onTakeView(MvpView view) {
        // The subscription is rebuilt on every onTakeView. onDropView releases the previous one.
        // Results arriving in a burst are thinned to the latest one within each half second.
        subscription = resultSubject.throttleLast(500, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScanResult>() {
                    @Override
                    public void accept(ScanResult result) {
                        SimilarPhotoContract.SimilarPhotoView view =
                                (SimilarPhotoContract.SimilarPhotoView) SimilarPhotoMainPresenter.this.view;
                        // The view is looked up at delivery time, so a result landing after the
                        // view is dropped goes nowhere.
                        if (view == null) {
                            return;
                        }

                        // empty is true only for the onFinished signal; other results carry the
                        // list from onGroupsFound.
                        if (result.empty) {
                            view.showNoPhotos();
                        } else {
                            view.showPhotoGroups(result.photoGroups);
                        }
                    }
                });
    }

    /**
     * Message sent through resultSubject; photoGroups stays null when empty is true.
     */
    final class ScanResult {
        boolean empty = false;
        List<PhotoGroup> photoGroups;
    }
}
