/*
 * Loads the device's notification sounds for the ringtone chooser without blocking the UI thread.
 * loadRingtones puts the view into loading, then an Observable queries RingtoneManager on the io
 * scheduler and emits one ChargeRecord per cursor row. toList gathers the records, and the list
 * reaches showRingtones on the main thread; errors are only logged. The view field is read again
 * at each stage because the view can detach in between, and the Disposable kept in subscription
 * lets onDestroy stop a load that is still running.
 */
package com.alsato.boost.chargemonitor.ui.presenter;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alsato.boost.chargemonitor.model.ChargeRecord;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.util.List;

public class ChooseRingtonePresenter extends BaseMvpPresenter<ChooseRingtoneContract.View2> implements ChooseRingtoneContract.Presenter
{
    private static final ThLogger logger = ThLogger.forClass(ChooseRingtonePresenter.class);
    /**
     * Disposable of the latest load; onDestroy disposes it so no result reaches a destroyed view.
     */
    private Disposable subscription;

    @Override
    public final void onDestroy()
    {
        // Null when loadRingtones never ran.
        if(subscription != null && !subscription.isDisposed())
        {
            subscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public final void loadRingtones()
    {
        final ChooseRingtoneContract.View2 view = this.view;
        if(view == null)
        {
            return;
        }

        // Start a loading
        view.showLoading();

        // Build observable
        Observable<ChargeRecord> observable = Observable.create(
                new ObservableOnSubscribe<ChargeRecord>()
                {

                    @Override
                    public void subscribe(ObservableEmitter<ChargeRecord> emitter)
                    {

                        // This runs later on an io thread. If the view is gone by then, completing
                        // with no items still lets toList emit an empty list, which onSuccess
                        // ignores.
                        ChooseRingtoneContract.View2 view = ChooseRingtonePresenter.this.view;
                        if(view == null)
                        {
                            emitter.onComplete();
                            return;
                        }

                        // Create RingtoneManager instance
                        RingtoneManager ringtoneManager = new RingtoneManager(view.getContext());
                        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

                        Cursor cursor = null;
                        try {
                            cursor = ringtoneManager.getCursor();
                            // On an empty cursor moveToFirst fails, so the stream completes with
                            // no items.
                            if(cursor.getCount() == 0)
                            {
                                if(!cursor.moveToFirst())
                                {
                                    emitter.onComplete();
                                    return;
                                }
                            }

                            // moveToNext advances one row per pass and returns false past the last
                            // row, which ends the loop.
                            while(!cursor.isAfterLast() && cursor.moveToNext())
                            {
                                // RingtoneManager looks up the URI and the Ringtone by this cursor
                                // row index.
                                int position = cursor.getPosition();
                                Uri uri = ringtoneManager.getRingtoneUri(position);
                                Ringtone ringtone = ringtoneManager.getRingtone(position);
                                final ChargeRecord chargeRecord = new ChargeRecord();
                                chargeRecord.uri = uri;
                                chargeRecord.ringtone = ringtone;
                                chargeRecord.title = ringtone.getTitle(view.getContext());

                                emitter.onNext(chargeRecord);
                            }
                        } finally {
                            // Because the close is in finally, it also runs when an exception is
                            // thrown mid-loop; Observable.create then passes that exception to
                            // onError.
                            if(cursor != null)
                            {
                                cursor.close();
                            }
                        }
                        emitter.onComplete();
                    }
                }
        )
                .subscribeOn(Schedulers.io());
        Consumer<List<ChargeRecord>> onSuccess = new Consumer<List<ChargeRecord>>() {
            @Override
            public void accept(List<ChargeRecord> value)
            {
                ChooseRingtoneContract.View2 view = ChooseRingtonePresenter.this.view;
                // The view may have detached while the query ran on the io thread.
                if(view == null)
                {
                    return;
                }

                // Update ringtone list
                view.showRingtones(value);
            }
        };
        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable value)
            {
                // Failures are only logged, so the view stays in its loading state.
                logger.logThrowable(value);
            }
        };
        // toList emits once, after onComplete, and observeOn moves that delivery to the main
        // thread, where view methods may be called.
        Disposable observer = observable.toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
        subscription = observer;
    }
}
