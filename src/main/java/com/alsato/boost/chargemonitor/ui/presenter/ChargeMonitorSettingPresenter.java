/*
 * Handles a ringtone picked on the charge monitor settings screen. The URI is saved through
 * ChargeMonitorPrefs. If the pick is any sound other than the none choice and the monitor is off,
 * the monitor is also switched on and the view is asked to redraw.
 */
package com.alsato.boost.chargemonitor.ui.presenter;

import android.net.Uri;

import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

public class ChargeMonitorSettingPresenter extends BaseMvpPresenter<ChargeMonitorSettingContract.View2> implements ChargeMonitorSettingContract.Presenter
{

    @Override
    public final void onRingtoneSelected(Uri selectedRingtoneUri)
    {
        ChargeMonitorSettingContract.View2 view = this.view;
        if (view == null)
        {
            return;
        }

        // A null pick returns before saving, so the ringtone stored earlier stays.
        if (selectedRingtoneUri == null)
        {
            return;
        }

        // Save current selection
        ChargeMonitorPrefs.setRingtoneUri(ChargeMonitorManager.getInstance(view.getContext()).context, selectedRingtoneUri);

        if (!selectedRingtoneUri.toString().equals("content://none")) {
            if (!ChargeMonitorPrefs.isEnabled(ChargeMonitorManager.getInstance(view.getContext()).context)) {
                ChargeMonitorManager.getInstance(view.getContext()).setEnabled(true);
                view.refreshView();
            }
        }
    }

}
