/*
 * Debug screen with rows that crash the app on purpose, clear the rate flag, wipe settings and the
 * database, show a "Cleared!" toast, and toggle the staging server. The four clickable rows share
 * itemListener, which acts on ids 14, 20, 12 and 15. The staging switch uses
 * stagingToggleListener, which saves the flag for id 13. Both listeners are fields, created before
 * onCreate wires them to the items.
 */
package com.welvelix.apphider.activities.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import com.welvelix.apphider.R;
import com.alsato.boost.common.AppSettings;
import com.welvelix.apphider.db.AppDatabaseManager;
import com.welvelix.common.ThLogger;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConfigDebugActivity extends BaseActivity {

    private static final ThLogger log = ThLogger.getLogger(ThLogger.decrypt("261F1F273009100E082B013D1211260C1B0D290E021E"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_config_debug);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Java assertions run only when enabled, so without them a missing view fails at the next
        // call instead.
        assert titleBar != null;
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, "App Profile Debug")
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        List<ThinkItem> thinkItemList = new ArrayList<>();

        // Id 14 makes itemListener throw an Error.
        ClickableThinkItem tiCrash = new ClickableThinkItem(this, 14, "Make a Crash");
        tiCrash.setThinkItemClickListener(itemListener);
        thinkItemList.add(tiCrash);

        ClickableThinkItem tiClearRate = new ClickableThinkItem(this, 20, "Clear Rate Flag");
        tiClearRate.setThinkItemClickListener(itemListener);
        thinkItemList.add(tiClearRate);

        ClickableThinkItem tiClearData = new ClickableThinkItem(this, 12, "Clear App Data");
        tiClearData.setThinkItemClickListener(itemListener);
        thinkItemList.add(tiClearData);

        // The switch starts from the staging flag read through the application context.
        ToggleItem tiUseStaging = new ToggleItem(this, 13, "Use Staging Server",
                AppSettings.isUseStagingServer(getApplicationContext()));
        tiUseStaging.setToggleButtonClickListener(this.stagingToggleListener);
        thinkItemList.add(tiUseStaging);

        ClickableThinkItem tiClearTips = new ClickableThinkItem(this, 15, "Clear Tips Show State");
        tiClearTips.setThinkItemClickListener(itemListener);
        thinkItemList.add(tiClearTips);

        ThinkList tlDiagnostic = (ThinkList) findViewById(R.id.tlv_diagnostic);
        assert tlDiagnostic != null;

        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(thinkItemList);
        tlDiagnostic.setAdapter(thinkListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles taps on the clickable rows by id; an id with no case does nothing.
     */
    private ThinkListEvents.ThinkItemClickListener itemListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemId) {
            Context appContext;
            switch (itemId) {
                case 14:
                {
                    // An Error is thrown rather than an Exception, so code that catches only
                    // Exception will not stop it and it reaches the uncaught-exception handler.
                    throw new Error("Test Crash");
                }

                case 12:
                {
                    // Clears all AppSettings values first. It then gets the path of the
                    // "apphider.db" database through AppDatabaseManager.instance, right after
                    // constructing a manager for that name, and deletes the file while the process
                    // keeps running.
                    appContext = getApplicationContext();
                    AppSettings.clearAll(appContext);

                    new AppDatabaseManager(appContext, "apphider.db");
                    File file = new File(AppDatabaseManager.instance.getReadableDatabase().getPath());
                    FileUtil.delete(file);

                    break;
                }

                case 20: {
                    // Clears only the rate flag; other settings are kept.
                    AppSettings.clearRateNeverShow(getApplicationContext());

                    break;
                }

                case 15: {
                    Toast.makeText(getApplicationContext(), "Cleared!", Toast.LENGTH_SHORT).show();

                    break;
                }
            }
        }
    };

    /**
     * Returns true for every tap so the switch change reaches onToggleButtonSwitched.
     */
    private ToggleItem.ToggleButtonClickListener stagingToggleListener = new ToggleItem.ToggleButtonClickListener() {

        @Override
        public boolean onToggleButtonClicked(int itemId, boolean isOn) {
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isOn) {
            switch (itemId) {
                case 13:
                {
                    // Saves the staging choice through the activity context, matching the item's
                    // id 13.
                    AppSettings.setUseStagingServer(AppConfigDebugActivity.this, isOn);

                    break;
                }
                case 40:
                {
                    AppSettings.setShowToastWhenShowAd(AppConfigDebugActivity.this, isOn);

                    break;
                }
                case 14:
                {
                    throw new Error("Test Crash");
                }
                case 42: {
                    // The flag is written before the kill, because the process ends at that call.
                    AppSettings.setDebugEnabled(AppConfigDebugActivity.this, isOn);
                    // Restart the process so the new setting takes effect
                    Process.killProcess(Process.myPid());
                    break;
                }
            }
        }
    };

}
