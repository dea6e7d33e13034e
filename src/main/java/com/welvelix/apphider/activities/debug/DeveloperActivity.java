/*
 * Shows a developer screen with three lists: info, diagnostics and advanced. Each row either opens
 * a dialog, opens another debug screen, or flips a toggle whose state is written straight to
 * AppPreferences. Rows carry plain int identities, and the shared toggleListener,
 * infoClickListener and itemClickListener switch on those ints, so an id given to a row must match
 * a case in its listener. The nested dialog fragments save their choice and then call back into
 * the host, either rebuilding the info list or updating the fake-region row through listAdapter.
 */
package com.welvelix.apphider.activities.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.apphider.R;
import com.welvelix.apphider.activities.BaseActivity;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.apphider.util.region.RegionHelper;
import com.welvelix.common.GtmHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ToggleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DeveloperActivity extends BaseActivity {
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.createTag("230A1901330806021D2E072B0E000E1B16"));
    /**
     * Holds the diagnostics adapter only. The fake-region callbacks cast its current item to
     * ToggleItem, so it must be assigned in populateDiagnosticList before any of those callbacks
     * run.
     */
    private ThinkListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Developer").setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).apply();

        // Each populate call builds a new item list and attaches a new adapter to its own
        // ThinkList view. Only populateDiagnosticList stores its adapter in a field.
        populateInfoList();
        populateDiagnosticList();
        populateAdvancedList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rereads every value from AppPreferences and GtmHelper and replaces the adapter each time.
     * The dialogs and the GTM refresh rerun it to make the rows show new values. Its adapter stays
     * local, so listAdapter is not touched here.
     */
    private void populateInfoList() {
        List<ThinkItem> thinkItemList = new LinkedList<>();

        //构建时间
        String buildTime = getBuildTime();
        // getBuildTime returns null when the package lookup fails, so in that case the row shows
        // the literal text "null".
        if (buildTime == null) {
            buildTime = "null";
        }
        // No identity or click listener is attached to this row, so infoClickListener never sees
        // it.
        ClickableThinkItem buildTimeItem = new ClickableThinkItem(this, "Build Time", buildTime);
        thinkItemList.add(buildTimeItem);

        //安装时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long installTime = AppPreferences.getInstallTime(DeveloperActivity.this);
        Date installTimeDate = new Date(installTime);
        // Identity 0 routes taps to InstallTimeDialogFragment through infoClickListener.
        ClickableThinkItem installTimeItem = new ClickableThinkItem(DeveloperActivity.this, 0, "Install Time");
        installTimeItem.setValue(sdf.format(installTimeDate));
        installTimeItem.setThinkItemClickListener(infoClickListener);
        thinkItemList.add(installTimeItem);

        //用户随机数
        ClickableThinkItem randomNumberItem = new ClickableThinkItem(DeveloperActivity.this, 4, "User Random Number");
        // Identity 4 opens a picker seeded with this stored number.
        randomNumberItem.setValue(String.valueOf(AppPreferences.getUserRandomNumber(DeveloperActivity.this)));
        randomNumberItem.setThinkItemClickListener(infoClickListener);
        thinkItemList.add(randomNumberItem);

        // GTM test
        ToggleItem gtmTest = new ToggleItem(DeveloperActivity.this, 42, "Enable Gtm Test", AppPreferences.isGtmTestEnabled(DeveloperActivity.this));
        gtmTest.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(gtmTest);

        //GTM Version
        ClickableThinkItem gtmVersionItem = new ClickableThinkItem(DeveloperActivity.this, 5, "GTM Version ID");
        // Identity 5 refreshes GTM on tap and rebuilds this list two seconds later so the new
        // value can show.
        gtmVersionItem.setValue(String.valueOf(GtmHelper.getValue("gtm_version_id")));
        gtmVersionItem.setThinkItemClickListener(infoClickListener);
        thinkItemList.add(gtmVersionItem);

        // Has no value text; identity 6 opens MiscInfoDebugActivity.
        ClickableThinkItem miscInfosItem = new ClickableThinkItem(DeveloperActivity.this, 6, "Misc Infos");
        miscInfosItem.setThinkItemClickListener(infoClickListener);
        thinkItemList.add(miscInfosItem);

        ThinkList listView = (ThinkList) findViewById(R.id.tlv_infos);
        ThinkListAdapter adapter = new ThinkListAdapter(thinkItemList);
        listView.setAdapter(adapter);
    }

    /**
     * Reads the build time stored as a float under the manifest meta-data key, casts it to long
     * milliseconds and formats it as local date-time text. Only NameNotFoundException is caught,
     * and in that case the method returns null.
     */
    private String getBuildTime() {
        String buildTimeString = null;
        try {
            Context context = getApplicationContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getFloat returns the default 0 when the key is absent, so Date(0) is what gets
            // formatted.
            long compileTime = (long) appInfo.metaData.getFloat("com.welvelix.BuildTime", 0);
            logger.info("Get BuildTime from manifest: " + compileTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            buildTimeString = sdf.format(new Date(compileTime));
            logger.info("Get BuildTime from manifest: " + compileTime + ", " + buildTimeString);
        } catch (PackageManager.NameNotFoundException e) {
            logger.logException(e.getMessage(), e);
        }
        return buildTimeString;
    }

    /**
     * The adapter built here goes into listAdapter, unlike the other two lists, so the toggle and
     * dialog callbacks can reach the fake-region row later.
     */
    private void populateDiagnosticList() {
        List<ThinkItem> items = new ArrayList<>();

        // Enable debug log
        final ToggleItem enableDebugLogItem = new ToggleItem(DeveloperActivity.this, 8, "Enable Debug Log", AppPreferences.isDebugLogEnabled(DeveloperActivity.this));
        enableDebugLogItem.setToggleButtonClickListener(toggleListener);
        items.add(enableDebugLogItem);

        ClickableThinkItem testLogsDebugItem = new ClickableThinkItem(this, 48, "Logs Debug");
        testLogsDebugItem.setThinkItemClickListener(itemClickListener);
        items.add(testLogsDebugItem);

        // The toggle starts on whenever a non-empty fake region is stored. Its comment line shows
        // the region RegionHelper returns at build time.
        final ToggleItem useFakeRegionItem = new ToggleItem(DeveloperActivity.this, 19, "Use Fake Region",
                !TextUtils.isEmpty(AppPreferences.getFakeRegion(DeveloperActivity.this)));
        useFakeRegionItem.setComment(RegionHelper.getRegion(this));
        useFakeRegionItem.setToggleButtonClickListener(toggleListener);
        items.add(useFakeRegionItem);

        ClickableThinkItem appConfigDebugItem = new ClickableThinkItem(this, 44, "App Config/Data Debug");
        appConfigDebugItem.setThinkItemClickListener(itemClickListener);
        items.add(appConfigDebugItem);

        // Identity 20 only saves the preference when switched.
        final ToggleItem suShellItem = new ToggleItem(DeveloperActivity.this, 20, "Use Fake Su Shell Exec",
                AppPreferences.isUseFakeSuShellExec(DeveloperActivity.this));
        suShellItem.setToggleButtonClickListener(toggleListener);
        items.add(suShellItem);

        ThinkList listView = (ThinkList) findViewById(R.id.tlv_diagnostic);
        listAdapter = new ThinkListAdapter(items);
        listView.setAdapter(listAdapter);
    }

    /**
     * A single row whose identity 45 makes itemClickListener start AdsDebugActivity.
     */
    private void populateAdvancedList() {
        List<ThinkItem> items = new ArrayList<>();

        ClickableThinkItem adsDebugItem = new ClickableThinkItem(this, 45, "Ads Debug");
        adsDebugItem.setThinkItemClickListener(itemClickListener);
        items.add(adsDebugItem);

        ThinkList listView = (ThinkList) findViewById(R.id.tlv_advanced_debugs);
        ThinkListAdapter adapter = new ThinkListAdapter(items);
        listView.setAdapter(adapter);
    }

    /**
     * Shared by the toggles of the info and diagnostics lists. onToggleButtonClicked returns a
     * boolean for each click, and onToggleButtonSwitched applies the new state. Identities with no
     * case fall through without effect.
     */
    private ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int identity, boolean isChecked) {
            boolean result = true;

            switch (identity) {
                case 19: { //use fake region
                    // Clicking the fake-region toggle while isChecked is false opens the region
                    // dialog and returns false. Every other click returns true. Once a region is
                    // saved, the dialog turns the toggle on itself through setToggleButtonEnabled.
                    if (!isChecked) {
                        FakeRegionDialogFragment dialog = FakeRegionDialogFragment.newInstance();
                        dialog.show(getSupportFragmentManager(), "UseFakeRegionDialogFragment");
                        result = false;
                    }
                    break;
                }
            }

            return result;
        }

        @Override
        public void onToggleButtonSwitched(int identity, boolean isChecked) {
            switch (identity) {
                case 8: {   //Enable Debug Log
                    // Saves the flag first and then applies it to ThLogger at once, so logging in
                    // the running process follows the switch.
                    AppPreferences.setDebugLogEnabled(DeveloperActivity.this, isChecked);

                    if (isChecked) {
                        ThLogger.enableDebugLog();
                    } else {
                        ThLogger.disableDebugLog();
                    }
                    break;
                }
                case 13: {
                    AppPreferences.setDebugFlagEnabled(DeveloperActivity.this, isChecked);
                    break;
                }
                case 19: {
                    // Switching off clears the stored fake region and reloads the comment from
                    // RegionHelper. The cast assumes the diagnostics adapter's current item is
                    // this fake-region toggle.
                    if (!isChecked) {
                        AppPreferences.setFakeRegion(DeveloperActivity.this, null);
                        ToggleItem useFakeRegionItem = (ToggleItem) listAdapter.getCurrentItem();
                        useFakeRegionItem.setComment(RegionHelper.getRegion(DeveloperActivity.this));
                    }
                    break;
                }
                case 20: {
                    AppPreferences.setUseFakeSuShellExec(DeveloperActivity.this, isChecked);
                    break;
                }
                case 42: {
                    AppPreferences.setGtmTestEnabled(DeveloperActivity.this, isChecked);
                    // The process is killed right after the flag is written, so nothing more runs
                    // in this process after the preference is saved.
                    Process.killProcess(Process.myPid());
                    break;
                }
            }
        }
    };

    /**
     * Handles taps on info rows by identity; identities without a case do nothing.
     */
    private ThinkListEvents.ThinkItemClickListener infoClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int identity) {
            switch (identity) {
                case 0: {   //修改安装时间
                    InstallTimeDialogFragment dialog = InstallTimeDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "InstallTimeDialogFragment");
                    break;
                }
                case 4: {   //用户随机数
                    // The stored number travels to the dialog through its fragment arguments, so
                    // it is still there if the fragment is re-created.
                    int currentRandomNumber = AppPreferences.getUserRandomNumber(DeveloperActivity.this);
                    RandomNumberDialogFragment dialog = RandomNumberDialogFragment.newInstance(currentRandomNumber);
                    dialog.show(getSupportFragmentManager(), "UserRandomNumberDialogFragment");
                    break;
                }
                case 5: {   //GTM Version
                    // Starts the refresh, then waits a fixed 2000 ms on this thread's looper
                    // before rebuilding the whole info list. Whatever GtmHelper returns at that
                    // moment is shown, so a slower refresh leaves the old id on screen.
                    GtmHelper.refresh();
                    Toast.makeText(DeveloperActivity.this, "Refreshing GTM...", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateInfoList();
                        }
                    }, 2000);
                    break;
                }
                case 6: {
                    Intent intent = new Intent(DeveloperActivity.this, MiscInfoDebugActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Handles taps on the diagnostics and advanced rows; each matched identity only starts another
     * debug activity.
     */
    private ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemId) {
            switch (itemId) {
                case 48: {
                    Intent intent = new Intent(DeveloperActivity.this, LogDebugActivity.class);
                    startActivity(intent);
                    break;
                }
                case 44: {
                    Intent intent = new Intent(DeveloperActivity.this, AppConfigDebugActivity.class);
                    startActivity(intent);
                    break;
                }
                case 45: {
                    Intent intent = new Intent(DeveloperActivity.this, AdsDebugActivity.class);
                    startActivity(intent);
                    break;
                }
                case 49: {
                    Intent intent = new Intent(DeveloperActivity.this, MiscInfoDebugActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Offers two fixed choices, and the tapped index arrives as which. Either choice writes a time
     * to AppPreferences and then rebuilds the host's info list, so the install-time row updates at
     * once. The cast of getActivity() assumes the host is DeveloperActivity.
     */
    public static final class InstallTimeDialogFragment extends BaseDialogFragment {
        public static InstallTimeDialogFragment newInstance() {
            return new InstallTimeDialogFragment();
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            List<ThinkDialogItem> items = new ArrayList<>();
            items.add(new ThinkDialogItem(0, "Reset to Show Ads"));
            items.add(new ThinkDialogItem(1, "Set to Current"));

            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.title = "Change Install Time";
            //noinspection unchecked
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {   //Reset
                            // Writes the fixed timestamp constant rather than a real install time.
                            AppPreferences.setInstallTime(getActivity(), 946684800000L);
                            ((DeveloperActivity) getActivity()).populateInfoList();
                            break;
                        }
                        case 1: {   //Set to Current
                            AppPreferences.setInstallTime(getActivity(), System.currentTimeMillis());
                            ((DeveloperActivity) getActivity()).populateInfoList();
                            break;
                        }
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * Lets the user pick a number from 0 to 99. On Save the pick goes to AppPreferences and
     * GtmHelper, and then the host's info list is rebuilt. Cancel has a null listener, so it only
     * closes the dialog.
     */
    public static final class RandomNumberDialogFragment extends BaseDialogFragment {
        public static RandomNumberDialogFragment newInstance(int currentRandomNumber) {
            RandomNumberDialogFragment fragment = new RandomNumberDialogFragment();
            Bundle args = new Bundle();
            args.putInt("currentNumber", currentRandomNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FrameLayout frameLayout = new FrameLayout(getActivity());
            final NumberPicker numberPicker = new NumberPicker(getActivity());
            numberPicker.setMaxValue(99);
            numberPicker.setMinValue(0);
            // With wrapping off, the wheel stops at 0 and 99 instead of cycling from one end to
            // the other.
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(getArguments().getInt("currentNumber"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            numberPicker.setLayoutParams(layoutParams);

            frameLayout.addView(numberPicker);

            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.title = "User Random Number";
            builder.contentView = frameLayout;
            builder.setNegativeButton(R.string.th_btn_cancel, null);
            builder.setPositiveButton(R.string.th_btn_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the picker when Save is pressed. numberPicker is final so this inner
                    // listener can capture it.
                    int randomNumber = numberPicker.getValue();
                    AppPreferences.setUserRandomNumber(getContext(), randomNumber);
                    GtmHelper.setUserRandomNumber(randomNumber);
                    ((DeveloperActivity) getActivity()).populateInfoList();
                }
            });
            return builder.create();
        }
    }

    /**
     * Asks for a country code, stores it upper-cased as the fake region and turns on the
     * diagnostics toggle in the host. regionInput is created in onCreateDialog, which runs before
     * onResume, so the button handler finds it set.
     */
    public static final class FakeRegionDialogFragment extends BaseDialogFragment {
        private MaterialEditText regionInput;

        public static FakeRegionDialogFragment newInstance() {
            return new FakeRegionDialogFragment();
        }

        @Override
        public void onResume() {
            super.onResume();

            // The dialog's buttons exist once it has been shown, so the listener is attached here.
            // setOnClickListener replaces the AlertDialog's own handler, which would otherwise
            // close the dialog, so a successful save has to call dismiss() explicitly.
            AlertDialog dialog = (AlertDialog) getDialog();
            Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity context = getActivity();
                    String region = regionInput.getText().toString().trim();
                    // The check runs after trimming. Empty input only shakes the field and leaves
                    // the dialog open.
                    if (TextUtils.isEmpty(region)) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                        regionInput.startAnimation(animation);
                    } else {
                        region = region.trim();
                        // Example: input " us " is trimmed to "us", then saved and shown as "US".
                        AppPreferences.setFakeRegion(context, region.toUpperCase());
                        // With any other host activity the preference is still saved, but no row
                        // is updated.
                        if (context instanceof DeveloperActivity) {
                            // Assumes the diagnostics adapter's current item is the fake-region
                            // toggle.
                            ToggleItem useFakeRegionItem = (ToggleItem) ((DeveloperActivity) context).listAdapter.getCurrentItem();
                            useFakeRegionItem.setToggleButtonEnabled(true);
                            useFakeRegionItem.setComment(region.toUpperCase());
                        }
                        dismiss();
                    }
                }
            });
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The edit text is the whole dialog content, so the margins below take the place of
            // the dialog's content padding.
            regionInput = new MaterialEditText(getContext());
            regionInput.setMetTextColor(ContextCompat.getColor(getContext(), R.color.th_dialog_content_text));
            regionInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            regionInput.setHint("Country Code");
            regionInput.setFloatingLabelText(null);
            regionInput.setSingleLine(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical));
            regionInput.setLayoutParams(params);

            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.title = "Fake Region";
            builder.contentView = regionInput;
            // The click is handled in onResume so the dialog stays open on empty input
            builder.setPositiveButton(R.string.th_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return builder.create();
        }
    }
}
