package com.alsato.boost.chargemonitor.ui.presenter;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import b.b.c_2;
import b.b.d_2;
import b.b.e.e.a.g;
import b.b.e_2;
import b.b.i_2;

import com.alsato.boost.chargemonitor.model.ChargeRecord;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.util.List;

public class ChooseRingtonePresenter extends BaseMvpPresenter<ChooseRingtoneContract.View2> implements ChooseRingtoneContract.Presenter
{
    private static final ThLogger logger = ThLogger.forClass(ChooseRingtonePresenter.class);
    private b.b.b.b_2 subscription;

    @Override
    public final void onDestroy()
    {
        // The subscription field is assigned only at the end of loadRingtones, so it is null if
        // loading never started.
        if(subscription != null && !subscription.b())
        {
            subscription.a();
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
        c_2 observable = c_2.a(
                new e_2<ChargeRecord>()
                {

                    @Override
                    public void a(d_2<ChargeRecord> emitter)
                    {

                        // The current view is read at run time; with no view there is no Context
                        // for RingtoneManager, so no rows are read.
                        ChooseRingtoneContract.View2 view = ChooseRingtonePresenter.this.view;
                        if(view == null)
                        {
                            emitter.ab_();
                            return;
                        }

                        // Create RingtoneManager instance
                        RingtoneManager ringtoneManager = new RingtoneManager(view.getContext());
                        // Restricts the list to notification sounds.
                        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

                        Cursor cursor = null;
                        try {
                            cursor = ringtoneManager.getCursor();
                            // With an empty cursor moveToFirst fails and the method returns; the
                            // finally block still closes the cursor.
                            if(cursor.getCount() == 0)
                            {
                                if(!cursor.moveToFirst())
                                {
                                    emitter.ab_();
                                    return;
                                }
                            }

                            // A fresh cursor sits before the first row, so the first moveToNext
                            // lands on position 0.
                            while(!cursor.isAfterLast() && cursor.moveToNext())
                            {
                                int position = cursor.getPosition();
                                Uri uri = ringtoneManager.getRingtoneUri(position);
                                Ringtone ringtone = ringtoneManager.getRingtone(position);
                                final ChargeRecord chargeRecord = new ChargeRecord();
                                chargeRecord.uri = uri;
                                chargeRecord.ringtone = ringtone;
                                // getTitle uses the Context of the view read at the start of this
                                // block.
                                chargeRecord.title = ringtone.getTitle(view.getContext());

                                emitter.a(chargeRecord);
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if reading a row
                            // throws.
                            if(cursor != null)
                            {
                                cursor.close();
                            }
                        }
                        emitter.ab_();
                    }
                }
        )
                .b(b.b.h.a_2.b());
        b.b.e.b.b_2.a(16, "capacityHint");
        i_2 listSingle = b.b.g.a_2.a(new g(observable));
        b.b.h_2 mainThreadScheduler = b.b.a.b.a_2.a();
        b.b.e.b.b_2.a(mainThreadScheduler, "scheduler is null");
        i_2 observedSingle = b.b.g.a_2.a(new b.b.e.e.b.a_2(listSingle, mainThreadScheduler));
        b.b.d.d_2<List<ChargeRecord>> onSuccess = new b.b.d.d_2<List<ChargeRecord>>() {
            @Override
            public void a(List<ChargeRecord> value)
            {
                // The view is read again, not captured, because it may be null by the time the
                // list arrives.
                ChooseRingtoneContract.View2 view = ChooseRingtonePresenter.this.view;
                if(view == null)
                {
                    return;
                }

                // Update ringtone list
                view.showRingtones(value);
            }
        };
        b.b.d.d_2<Throwable> onError = new b.b.d.d_2<Throwable>() {
            @Override
            public void a(Throwable value)
            {
                // Errors are only logged; the view keeps its loading state.
                logger.logThrowable(value);
            }
        };
        b.b.e.b.b_2.a(onSuccess, "onSuccess is null");
        b.b.e.b.b_2.a(onError, "onError is null");
        b.b.e.d.c_2<List<ChargeRecord>> observer = new b.b.e.d.c_2<>(onSuccess, onError);
        observedSingle.a(observer);
        // Overwritten on each loadRingtones call, so onDestroy only sees the latest one.
        subscription = observer;
    }
}
