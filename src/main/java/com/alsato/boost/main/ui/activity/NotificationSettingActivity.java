/*
 * Builds a settings list for reminder notifications. It has a frequency row, id 100, that opens a
 * choice dialog, plus up to three toggle rows: 103 for phone boost, 104 for CPU cooler and 105 for
 * battery saver. Each toggle row is added only when its FeatureToggles check passes. Toggles write
 * their state to ReminderPrefs through ReminderManager's context. A frequency choice in the dialog
 * calls ReminderManager.setFrequency and then populateReminderList, which rebuilds the whole list
 * so the frequency row shows the new label. The numeric ids used when building the rows must match
 * the ones the listeners switch on.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.main.reminder.ReminderManager;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.track.EventTracker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is able to configure notification prompt for ram junk clean, and cpu cooler.
 */
public class NotificationSettingActivity extends ExitOnStopActivity {
    /**
     * Used to report a stored frequency index that has no matching label.
     */
    private static final ThLogger logger = ThLogger.forClass(NotificationSettingActivity.class);

    /**
     * Shared by all the toggle rows and dispatched by row id. Turning a reminder on only saves it.
     * Turning it off saves it and also sends a tracking event. Ids other than 103, 104 and 105 are
     * ignored.
     */
    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final void onToggleButtonSwitched(int id, boolean isOn) {
            switch (id) {
                case 103:
                    if (isOn) {
                        ReminderPrefs.setPhoneBoostReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setPhoneBoostReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, false);
                        EventTracker.getInstance().sendEvent("disable_phone_boost_reminder", null);
                    }
                    break;

                case 104:
                    if (isOn) {
                        ReminderPrefs.setCpuCoolerReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setCpuCoolerReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, false);
                        EventTracker.getInstance().sendEvent("disable_cpu_cooler_reminder", null);
                    }
                    break;

                case 105:
                    if (isOn) {
                        ReminderPrefs.setBatterySaverReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setBatterySaverReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, false);
                        EventTracker.getInstance().sendEvent("disable_battery_saver_reminder", null);
                    }
                    break;
            }
        }

        @Override
        public final boolean onToggleButtonClicked(int id, boolean isOn) {
            // Returns true for every id and state without checking either.
            return true;
        }
    };

    private final ThinkListEvents.ThinkItemClickListener frequencyClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int id) {
            // Only row 100 opens the dialog. The tag passed to showSafely names the fragment
            // instance.
            if (id == 100) {
                ReminderFrequencyDialogFragment.newInstance()
                        .showSafely(NotificationSettingActivity.this, "ReminderFrequencyDialogFragment");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_setting);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, R.string.title_notification_setting);
        configure.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Elevation is set to 0 before apply, so the title bar has no shadow over the list.
        configure.setElevation(0.0f);
        configure.apply();

        populateReminderList();
    }

    /**
     * Builds a new item list and a new adapter on each call, replacing whatever the list showed
     * before. This is why the dialog can call it again to refresh the rows.
     */
    private void populateReminderList() {
        List<ThinkItem> thinkItemList = new ArrayList<>();

        ClickableThinkItem frequencyItem = new ClickableThinkItem(this, 100, getString(R.string.item_text_reminder_frequency));
        String[] choices = getResources().getStringArray(R.array.reminder_frequency_choices);
        int frequencyIdx = ReminderPrefs.getJunkCleanReminderFrequency(ReminderManager.getInstance(this).context);
        // Only the upper bound is checked before indexing. Example: with four choices, a stored
        // index of 3 shows the last label, while 4 logs an error and leaves the row without a
        // comment.
        if (frequencyIdx <= choices.length - 1) {
            frequencyItem.setComment(choices[frequencyIdx]);
        } else {
            logger.logError("frequencyIdx out of bounds!");
        }
        frequencyItem.setThinkItemClickListener(frequencyClickListener);
        thinkItemList.add(frequencyItem);

        if (FeatureToggles.isBoostReminderEnabled(this)) {
            // Each toggle starts in the state stored in ReminderPrefs. Its id must match the
            // matching case in toggleListener.
            ToggleItem toggleItem = new ToggleItem(this, 103,
                    getString(R.string.item_text_phone_boost_reminder), ReminderPrefs.isPhoneBoostReminderEnabled(ReminderManager.getInstance(this).context));
            toggleItem.setComment(getString(R.string.comment_phone_boost_reminder));
            toggleItem.setToggleButtonClickListener(toggleListener);
            thinkItemList.add(toggleItem);
        }

        if (FeatureToggles.isCoolerBoostReminderEnabled(this)) {
            ToggleItem toggleItem = new ToggleItem(this, 104,
                    getString(R.string.item_text_cpu_cooler_reminder), ReminderPrefs.isCpuCoolerReminderEnabled(ReminderManager.getInstance(this).context));
            toggleItem.setComment(getString(R.string.comment_cpu_cooler_reminder));
            toggleItem.setToggleButtonClickListener(toggleListener);
            thinkItemList.add(toggleItem);
        }

        if (FeatureToggles.isBatteryDrainReminderEnabled(this)) {
            ToggleItem toggleItem = new ToggleItem(this, 105,
                    getString(R.string.item_text_battery_saver_reminder), ReminderPrefs.isBatterySaverReminderEnabled(ReminderManager.getInstance(this).context));
            toggleItem.setComment(getString(R.string.comment_battery_saver_reminder));
            toggleItem.setToggleButtonClickListener(toggleListener);
            thinkItemList.add(toggleItem);
        }

        ThinkListAdapter adapter = new ThinkListAdapter(thinkItemList);
        ThinkList thinkList = (ThinkList) findViewById(R.id.reminder_list);
        thinkList.setAdapter(adapter);
    }

    /**
     * Dialog that lists every frequency choice, using its array position as the item id. The
     * position the user picks becomes the stored frequency index that populateReminderList reads
     * back.
     */
    public static final class ReminderFrequencyDialogFragment extends BaseDialogFragment<NotificationSettingActivity> {
        public static ReminderFrequencyDialogFragment newInstance() {
            return new ReminderFrequencyDialogFragment();
        }

        @Override
        public final Dialog createDialog() {
            List<BaseDialogFragment.ListItem> menus = new ArrayList<>();
            String[] choices = getHostContext().getResources().getStringArray(R.array.reminder_frequency_choices);
            for (int i = 0; i < choices.length; i++) {
                menus.add(new BaseDialogFragment.ListItem(i, choices[i]));
            }
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getHostActivity());
            builder.setTitle(R.string.item_text_reminder_frequency);
            builder.setItems(menus, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The host can be gone by the time the click arrives. In that case the click
                    // is dropped and nothing is saved.
                    NotificationSettingActivity activity = (NotificationSettingActivity) getHostActivity();
                    if (activity == null) {
                        return;
                    }

                    // Only positions 0 to 3 are handled. Each one saves its index, rebuilds the
                    // list and sends the index as a string in the tracking event. Any further
                    // entry in the choices array does nothing when picked.
                    switch (which) {
                        case 0: {
                            ReminderManager.getInstance(activity).setFrequency(0);
                            activity.populateReminderList();
                            EventTracker.getInstance().sendEvent("click_junk_reminder_frequency", new EventTracker.ParamsBuilder().add("junk_clean_reminder_frequency", "0").params);
                            break;
                        }
                        case 1: {
                            ReminderManager.getInstance(activity).setFrequency(1);
                            activity.populateReminderList();
                            EventTracker.getInstance().sendEvent("click_junk_reminder_frequency", new EventTracker.ParamsBuilder().add("junk_clean_reminder_frequency", "1").params);
                            break;
                        }
                        case 2: {
                            ReminderManager.getInstance(activity).setFrequency(2);
                            activity.populateReminderList();
                            EventTracker.getInstance().sendEvent("click_junk_reminder_frequency", new EventTracker.ParamsBuilder().add("junk_clean_reminder_frequency", "2").params);
                            break;
                        }
                        case 3: {
                            ReminderManager.getInstance(activity).setFrequency(3);
                            activity.populateReminderList();
                            EventTracker.getInstance().sendEvent("click_junk_reminder_frequency", new EventTracker.ParamsBuilder().add("junk_clean_reminder_frequency", "3").params);
                            break;
                        }
                    }
                }
            });
            return builder.create();
        }
    }
}
