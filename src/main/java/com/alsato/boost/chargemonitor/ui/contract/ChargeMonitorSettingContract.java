/*
 * MVP contract for the charge monitor settings screen: the presenter is told which ringtone was
 * picked, and the view supplies a Context and redraws when asked.
 */
package com.alsato.boost.chargemonitor.ui.contract;

import android.content.Context;
import android.net.Uri;

import com.welvelix.common.ui.mvp.view.MvpView;

public final class ChargeMonitorSettingContract {

    public interface View2 extends MvpView
    {
        Context getContext();

        void refreshView();
    }

    public interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter
    {
        void onRingtoneSelected(Uri uri);
    }
}
