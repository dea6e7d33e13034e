/*
 * Shows and edits the charge monitor settings. Two check boxes mirror the enabled and overcharge
 * alert flags: the first goes through ChargeMonitorManager so the monitor starts or stops at once,
 * and the second only writes the preference. A separately created ringtone presenter loads the
 * sound list, with a loading view shown until showRingtones fills the adapter and marks the stored
 * choice; a tap on a row is passed to the screen's own presenter. When the screen opens with the
 * prompt_enable_overcharge_alert extra and the alert off, a dialog offers to turn it on.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.model.ChargeRecord;
import com.alsato.boost.chargemonitor.ui.adapter.ChargeRecordAdapter;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract;
import com.alsato.boost.chargemonitor.ui.presenter.ChargeMonitorSettingPresenter;
import com.alsato.boost.chargemonitor.ui.presenter.ChooseRingtonePresenter;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * Settings of the charge monitor: the monitor itself, the overcharge alert and its ringtone,
 * chosen from the notification sounds of the device.
 */
@RequiresPresenter(ChargeMonitorSettingPresenter.class)
public class ChargeMonitorSettingActivity extends ExitOnStopActivity<ChargeMonitorSettingContract.Presenter>
        implements ChargeMonitorSettingContract.View2, ChooseRingtoneContract.View2 {

    /**
     * Created here rather than through the RequiresPresenter delegate, so this screen attaches and
     * releases it itself in onCreate and onDestroy.
     */
    private final ChooseRingtonePresenter ringtonePresenter = new ChooseRingtonePresenter();
    private CheckBox enableCheckBox;
    private CheckBox overchargeAlertCheckBox;
    private View loadingView;
    private ChargeRecordAdapter ringtoneAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_monitor_setting);

        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.cm)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        enableCheckBox = findViewById(R.id.charge_monitor_setting_enable);
        overchargeAlertCheckBox = findViewById(R.id.charge_monitor_setting_overcharge_alert);
        loadingView = findViewById(R.id.charge_monitor_setting_loading);
        RecyclerView ringtoneList = findViewById(R.id.charge_monitor_setting_ringtones);
        ringtoneList.setLayoutManager(new LinearLayoutManager(this));
        ringtoneAdapter = new ChargeRecordAdapter(this);
        ringtoneAdapter.itemClickListener = new ChargeRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ChargeRecord charge) {
                // position is the adapter row, where row 0 is none, so it is not an index into
                // items; the presenter gets the row's URI.
                ringtoneAdapter.selectedPosition = position;
                ringtoneAdapter.notifyDataSetChanged();
                presenterDelegate.getPresenter().onRingtoneSelected(charge.uri);
            }
        };
        ringtoneList.setAdapter(ringtoneAdapter);

        // Runs before the listeners are attached, so setting the stored states does not call
        // setEnabled or write the preference back.
        refreshView();
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setEnabled(false) also stops the monitor and drops any open charge session.
                ChargeMonitorManager.getInstance(ChargeMonitorSettingActivity.this).setEnabled(isChecked);
            }
        });
        overchargeAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ChargeMonitorPrefs.setOverchargeAlertEnabled(ChargeMonitorSettingActivity.this, isChecked);
            }
        });

        // The view is attached before loading, so showLoading and showRingtones have a target.
        ringtonePresenter.takeView(this);
        ringtonePresenter.loadRingtones();

        // Checked only on first creation, so a recreated screen, for example after rotation, does
        // not ask again; no dialog appears when the alert is already on.
        if (savedInstanceState == null
                && getIntent().getBooleanExtra("prompt_enable_overcharge_alert", false)
                && !ChargeMonitorPrefs.isOverchargeAlertEnabled(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.jv)
                    .setPositiveButton(R.string.vk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checking the box fires its listener, which stores the flag, so no
                            // separate write is needed.
                            overchargeAlertCheckBox.setChecked(true);
                        }
                    })
                    .setNegativeButton(R.string.cc, null)
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        // The view is detached before the presenter is destroyed, the reverse of the order in
        // onCreate.
        ringtonePresenter.dropView();
        ringtonePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void refreshView() {
        // When called after onCreate, setChecked with a changed value fires the listeners, which
        // write the same value back.
        enableCheckBox.setChecked(ChargeMonitorPrefs.isEnabled(this));
        overchargeAlertCheckBox.setChecked(ChargeMonitorPrefs.isOverchargeAlertEnabled(this));
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRingtones(List<ChargeRecord> chargeHistory) {
        loadingView.setVisibility(View.GONE);
        ringtoneAdapter.items = chargeHistory;
        // Row 0 is "none"; the stored ringtone's row is one ahead of its list index.
        Uri stored = ChargeMonitorPrefs.getRingtoneUri(this);
        // -1 leaves every row unmarked, as when nothing is stored or the stored URI is not in the
        // list.
        ringtoneAdapter.selectedPosition = -1;
        if (stored != null) {
            if ("content://none".equals(stored.toString())) {
                ringtoneAdapter.selectedPosition = 0;
            } else {
                for (int i = 0; i < chargeHistory.size(); i++) {
                    if (stored.equals(chargeHistory.get(i).uri)) {
                        // Example: a match at list index 2 marks row 3, because row 0 is the none
                        // entry.
                        ringtoneAdapter.selectedPosition = i + 1;
                        break;
                    }
                }
            }
        }
        ringtoneAdapter.notifyDataSetChanged();
    }
}
