/*
 * Builds a debug screen that lists the Android ID, the stored launch count, the Google advertising
 * ID and the installer package in a ThinkList. The launch count and advertising ID items share one
 * click listener that dispatches on the numeric id each item was created with. Id 1 opens a dialog
 * that rewrites the launch count and then rebuilds the whole list. Id 7 copies the advertising ID
 * to the clipboard. That ID is fetched on a background thread and pushed into its item on the UI
 * thread, so the field stays null until the fetch finishes.
 */
package com.welvelix.apphider.activities.debug;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.welvelix.apphider.R;
import com.alsato.boost.common.AppSettings;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MiscInfoDebugActivity extends BaseActivity {

    private static final ThLogger logger = ThLogger.createLogger(ThLogger.decrypt("2A061C07160910082B0A062A0037041B061236130F"));

    /**
     * Kept as a field so the background advertising ID callback can reach the item after
     * populateInfoList has returned.
     */
    ClickableThinkItem advertisingIdItem;

    /**
     * Written by the background fetch and read by the click listener; while it is null or empty,
     * tapping the item copies nothing.
     */
    String advertisingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_misc_info_debug);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "App Misc Info").setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).apply();

        // Must follow setContentView, because populateInfoList looks up R.id.tlv_infos in the
        // inflated layout.
        populateInfoList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each call builds a new item list and a new adapter, replacing whatever the list showed
     * before. The launch count dialog relies on this to refresh the displayed value. Each call
     * also starts another advertising ID fetch.
     */
    private void populateInfoList() {
        List<ThinkItem> itemList = new LinkedList<ThinkItem>();

        // Created without a numeric id or click listener, so tapping this row never reaches
        // itemClickListener.
        itemList.add(new ClickableThinkItem(this, "Android ID", com.welvelix.common.util.AndroidUtils.DeviceInfo.getAndroidId(this)));

        // The id 1 passed here is the value itemClickListener switches on to open the launch count
        // dialog.
        ClickableThinkItem launchCountItem = new ClickableThinkItem(this, 1, "Launch Count");
        launchCountItem.setValue("" + AppSettings.getLaunchTimes(this));
        launchCountItem.setThinkItemClickListener(itemClickListener);
        itemList.add(launchCountItem);

        advertisingIdItem = new ClickableThinkItem(this, 7, "Google Advertising ID");
        advertisingIdItem.setThinkItemClickListener(itemClickListener);
        itemList.add(advertisingIdItem);
        // getAdvertisingIdInfo blocks on Google Play services and may not be called on the main
        // thread, so it runs on AsyncTask's shared executor. If any of the three exceptions is
        // caught, the item's comment is never set.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MiscInfoDebugActivity.this);
                    advertisingId = adInfo != null ? adInfo.getId() : null;
                    // Views may only be changed on the UI thread, so the result is handed back
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            advertisingIdItem.setComment(advertisingId);
                        }
                    });
                } catch (IOException e) {
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
            }
        });

        ClickableThinkItem appInstallerItem = new ClickableThinkItem(this, 8, "App Installer");
        String installer = getPackageManager().getInstallerPackageName (
                getPackageName() );
        logger.info("app installer: " + installer);
        // getInstallerPackageName returns null when no installer package was recorded for the app,
        // and that case is shown as "unknown".
        appInstallerItem.setValue(installer == null ? "unknown" : installer);
        appInstallerItem.setThinkItemClickListener(itemClickListener);
        itemList.add(appInstallerItem);

        ThinkList thinkList = (ThinkList) findViewById(R.id.tlv_infos);
        ThinkListAdapter adapter = new ThinkListAdapter(itemList);
        thinkList.setAdapter(adapter);
    }

    /**
     * Offers two choices whose list positions arrive as which: 0 stores a launch count of 0, and 1
     * stores the current count plus one, so 5 becomes 6. Both then cast the host to
     * MiscInfoDebugActivity and call populateInfoList, so this dialog must be shown from that
     * activity.
     */
    public static final class LaunchCountDialogFragment extends BaseDialogFragment {

        public static LaunchCountDialogFragment newInstance() {
            return new LaunchCountDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<ListItem> itemList = new ArrayList<ListItem>();
            itemList.add(new ListItem(0, "Reset to 0"));
            itemList.add(new ListItem(1, "Increase"));
            Builder builder = new Builder(getActivity());
            builder.title = "Launch Count";
            return builder.setItems(itemList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            AppSettings.setLaunchTimes(getActivity(), 0);
                            ((MiscInfoDebugActivity) getActivity()).populateInfoList();
                            break;
                        case 1:
                            AppSettings.setLaunchTimes(getActivity(), AppSettings.getLaunchTimes(getActivity()) + 1);
                            ((MiscInfoDebugActivity) getActivity()).populateInfoList();
                            break;
                    }
                }
            }).create();

        }
    }

    /**
     * Ids match those given in populateInfoList. For 7, a tap before the background fetch has set
     * advertisingId does nothing.
     */
    private ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemId) {
            switch (itemId) {
                case 1:
                    LaunchCountDialogFragment.newInstance().show(getSupportFragmentManager(),
                            "LaunchCountDialogFragment");
                    break;
                case 7:
                    if (!TextUtils.isEmpty(advertisingId)) {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText(null, advertisingId));
                        Toast.makeText(MiscInfoDebugActivity.this,
                                "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
