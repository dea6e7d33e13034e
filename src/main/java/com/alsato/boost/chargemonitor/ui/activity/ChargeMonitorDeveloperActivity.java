/*
 * Lists four charge-monitor settings as clickable rows and changes them in place. refreshItems
 * rebuilds the whole list from ChargeMonitorPrefs and the battery state each time it runs. Clicks
 * on the first three rows flip or clear a preference and schedule a rebuild 500 ms later, and a
 * change of the monitor interval also stops and starts the manager's monitor. The fourth row opens
 * a number-picker dialog that writes a fake battery percent and rebuilds the list at once.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.NumberPicker;

import com.alsato.boost.chargemonitor.business.BatteryHelper;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeMonitorDeveloperActivity extends ExitOnStopActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ao);

        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.cm)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        refreshItems();
    }

    /**
     * Builds a new adapter on every call rather than updating rows; the ids 1 to 4 given to the
     * items are the keys the click listener switches on.
     */
    private void refreshItems() {
        List<ThinkItem> items = new ArrayList();

        ClickableThinkItem setShowAlertItem = new ClickableThinkItem(this, 1, "Show Charge Report Interval");
        setShowAlertItem.setValue(TimeUtils.formatDuration(ChargeMonitorPrefs.getChargeReportInterval(this)));
        setShowAlertItem.setThinkItemClickListener(this.itemClickListener);
        items.add(setShowAlertItem);

        ClickableThinkItem setScanIntervalItem = new ClickableThinkItem(this, 2, "Charge Monitor Interval");
        setScanIntervalItem.setValue(TimeUtils.formatDuration(ChargeMonitorPrefs.getChargeMonitorInterval(this)));
        setScanIntervalItem.setThinkItemClickListener(this.itemClickListener);
        items.add(setScanIntervalItem);


        ClickableThinkItem clearLastAlertTIme = new ClickableThinkItem(this, 3, "Clear Last Overcharge Alert Time");
        long lastAlertTime = ChargeMonitorPrefs.getLastOverchargeAlertTime(this);
        // Zero or less means no alert time is stored, and the row is left without a value; case 3
        // writes 0 to reach that state.
        if (lastAlertTime > 0) {
            Date date = new Date(lastAlertTime);
            clearLastAlertTIme.setValue(DateFormat.getDateFormat(this).format(date) + " " + DateFormat.getTimeFormat(this).format(date));
        }
        clearLastAlertTIme.setThinkItemClickListener(this.itemClickListener);
        items.add(clearLastAlertTIme);

        ClickableThinkItem setBatteryPercentItem = new ClickableThinkItem(this, 4, "Battery Percent");
        int batteryPercent = ChargeMonitorPrefs.getFakeBatteryPercent(this);
        // A negative stored value means no fake percent, so the row shows BatteryHelper's reading
        // instead; a stored 42 shows as [Fake] 42%.
        setBatteryPercentItem.setValue(batteryPercent >= 0 ? "[Fake] " + batteryPercent + "%": BatteryHelper.getBatteryPercent(this) + "%");
        setBatteryPercentItem.setThinkItemClickListener(this.itemClickListener);
        items.add(setBatteryPercentItem);

        ThinkList thinkList = (ThinkList) this.findViewById(R.id.rl);
        ThinkListAdapter adapter = new ThinkListAdapter(items);
        thinkList.setAdapter(adapter);
    }

    private ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemId) {
            switch (itemId) {
                case 1:
                    // Toggles between 5 seconds and 5 minutes: any value of 300000 ms or more
                    // drops to 5000 ms, anything shorter goes to 300000 ms, and the list is
                    // rebuilt 500 ms later.
                    if (ChargeMonitorPrefs.getChargeReportInterval(ChargeMonitorDeveloperActivity.this.getApplicationContext()) >= 5 * 60 * 1000) {
                        ChargeMonitorPrefs.setChargeReportInterval(ChargeMonitorDeveloperActivity.this.getApplicationContext(), 5 * 1000L);
                    } else {
                        ChargeMonitorPrefs.setChargeReportInterval(ChargeMonitorDeveloperActivity.this.getApplicationContext(), 5 * 60 * 1000L);
                    }
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChargeMonitorDeveloperActivity.this.refreshItems();
                        }
                    }, 500);
                    break;
                case 2:
                    // Same toggle with a one-minute threshold: 60000 ms or more becomes 5000 ms,
                    // anything shorter becomes 60000 ms.
                    if (ChargeMonitorPrefs.getChargeMonitorInterval(ChargeMonitorDeveloperActivity.this.getApplicationContext()) >= 60 * 1000) {
                        ChargeMonitorPrefs.setChargeMonitorInterval(ChargeMonitorDeveloperActivity.this.getApplicationContext(), 5 * 1000L);
                    } else {
                        ChargeMonitorPrefs.setChargeMonitorInterval(ChargeMonitorDeveloperActivity.this.getApplicationContext(), 60 * 1000L);
                    }
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChargeMonitorDeveloperActivity.this.refreshItems();
                        }
                    }, 500);
                    // Restart the monitor so the new interval takes effect
                    ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(ChargeMonitorDeveloperActivity.this.getApplicationContext());
                    chargeMonitorManager.monitor.stop();
                    chargeMonitorManager.monitor.start();
                    break;
                case 3:
                    // Writing 0 makes refreshItems leave this row's value empty, because of its
                    // greater-than-zero check.
                    ChargeMonitorPrefs.setLastOverchargeAlertTime(ChargeMonitorDeveloperActivity.this.getApplicationContext(), 0L);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChargeMonitorDeveloperActivity.this.refreshItems();
                        }
                    }, 500);
                    break;
                case 4:
                    // Unlike the other rows this one posts no delayed refresh; the dialog's
                    // positive button calls refreshItems itself.
                    BatteryPercentDialog dialog = BatteryPercentDialog.newInstance();
                    dialog.showSafely(ChargeMonitorDeveloperActivity.this, "ChoosePercentDialogFragment");
                    break;
            }

        }
    };

    /**
     * Dialog with a 0 to 101 picker; it casts its activity to ChargeMonitorDeveloperActivity to
     * refresh the list, so it must only be shown from that activity.
     */
    public static final class BatteryPercentDialog extends BaseDialogFragment<ChargeMonitorDeveloperActivity> {
        public static BatteryPercentDialog newInstance() {
            return new BatteryPercentDialog();
        }

        @Override
        public final Dialog createDialog() {
            View customView = View.inflate(this.getActivity(), R.layout.cp, null);
            final NumberPicker picker = (NumberPicker) customView.findViewById(R.id.ls);
            // The value above 100 stands for "no fake percent"
            picker.setMaxValue(100 + 1);
            picker.setMinValue(0);
            picker.setValue(BatteryHelper.getBatteryPercent(this.getActivity()));
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(this.getActivity());
            builder.customView = customView;
            return builder.setPositiveButton(R.string.t7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picking 101 stores -1, which refreshItems reads as no fake percent; 0 to 100
                    // are stored as is, so 37 later shows as [Fake] 37%.
                    int fakePercent = picker.getValue();
                    if (fakePercent > 100) {
                        ChargeMonitorPrefs.setFakeBatteryPercent(BatteryPercentDialog.this.getActivity(), -1);
                    } else {
                        ChargeMonitorPrefs.setFakeBatteryPercent(BatteryPercentDialog.this.getActivity(), fakePercent);
                    }

                    ((ChargeMonitorDeveloperActivity) BatteryPercentDialog.this.getActivity()).refreshItems();
                }
            }).setNegativeButton(R.string.cc, (DialogInterface.OnClickListener) null).create();
        }
    }
}
