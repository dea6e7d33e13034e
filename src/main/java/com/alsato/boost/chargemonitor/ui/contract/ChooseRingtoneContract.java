/*
 * MVP contract for the ringtone chooser: the presenter's loadRingtones first puts the view into a
 * loading state, then hands it the sounds it found as a list of ChargeRecord items.
 */
package com.alsato.boost.chargemonitor.ui.contract;

import android.content.Context;

import com.alsato.boost.chargemonitor.model.ChargeRecord;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public final class ChooseRingtoneContract {

    public interface View2 extends MvpView
    {
        Context getContext();

        void showLoading();

        void showRingtones(List<ChargeRecord> chargeHistory);
    }

    public interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadRingtones();
    }
}
