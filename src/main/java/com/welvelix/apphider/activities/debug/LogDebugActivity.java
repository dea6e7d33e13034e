/*
 * Shows a debug list of three logging toggles and two rows that write bursts of test log lines.
 * Each toggle starts from its stored AppPreferences value. When switched, it saves the new value
 * and turns the matching ThLogger output on or off. The two click rows write their test lines
 * synchronously, inside the click handler on the main thread, through this class's own logger.
 */
package com.welvelix.apphider.activities.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welvelix.apphider.R;
import com.welvelix.apphider.activities.BaseActivity;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ToggleItem;

import java.util.ArrayList;
import java.util.List;

public class LogDebugActivity extends BaseActivity {
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.createTag("2B0008203A0503002E0C1036111F1316"));
    private ThinkListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs_debug);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Logs Debug").setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).apply();

        List<ThinkItem> items = new ArrayList<>();

        // Identities 27, 33 and 34 must match the cases in toggleListener. Each toggle's starting
        // state is read from its preference.
        final ToggleItem createDebugLog = new ToggleItem(LogDebugActivity.this, 27, "Print Debug Log to File", AppPreferences.isPrintDebugLogToFile(LogDebugActivity.this));
        createDebugLog.setToggleButtonClickListener(toggleListener);
        items.add(createDebugLog);

        final ToggleItem enableEventLogCat = new ToggleItem(LogDebugActivity.this, 33, "Enable Event Log to Logcat", AppPreferences.isEventLogToLogcatEnabled(LogDebugActivity.this));
        enableEventLogCat.setToggleButtonClickListener(toggleListener);
        items.add(enableEventLogCat);

        final ToggleItem enableEventDebugFile = new ToggleItem(LogDebugActivity.this, 34, "Enable Event Log to File", AppPreferences.isEventLogToFileEnabled(LogDebugActivity.this));
        enableEventDebugFile.setToggleButtonClickListener(toggleListener);
        items.add(enableEventDebugFile);

        // Identities 29 and 30 must match the cases in itemClickListener.
        ClickableThinkItem batchDebugLogItem = new ClickableThinkItem(LogDebugActivity.this, 29, "Create Test Debug Log");
        batchDebugLogItem.setThinkItemClickListener(itemClickListener);
        items.add(batchDebugLogItem);

        ClickableThinkItem batchEventLogItem = new ClickableThinkItem(LogDebugActivity.this, 30, "Create Test Event Log");
        batchEventLogItem.setThinkItemClickListener(itemClickListener);
        items.add(batchEventLogItem);

        ThinkList listView = (ThinkList) findViewById(R.id.tlv_diagnostic);
        listAdapter = new ThinkListAdapter(items);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int identity, boolean isChecked) {
            // Returns true for every identity, so no toggle here has a special click step.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int identity, boolean isChecked) {
            // Each case saves the preference, then calls ThLogger, so the current process follows
            // the switch without a restart.
            switch (identity) {
                case 27: {  //print debug log
                    AppPreferences.setPrintDebugLogToFile(LogDebugActivity.this, isChecked);

                    if (isChecked) {
                        ThLogger.enablePrintToFile();
                    } else {
                        ThLogger.disablePrintToFile();
                    }
                    break;
                }
                case 33: { //enable event log
                    AppPreferences.setEventLogToLogcatEnabled(LogDebugActivity.this, isChecked);

                    if (isChecked) {
                        ThLogger.enableEventLogToLogcat();
                    } else {
                        ThLogger.disableEventLogToLogcat();
                    }
                    break;
                }
                case 34: {
                    AppPreferences.setEventLogToFileEnabled(LogDebugActivity.this, isChecked);

                    if (isChecked) {
                        ThLogger.enableEventLogToFile();
                    } else {
                        ThLogger.disableEventLogToFile();
                    }
                    break;
                }
            }
        }
    };

    /**
     * The Toast is shown before the batch is written, but both run in this handler, so the logging
     * finishes before control returns to the UI.
     */
    private ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemId) {
            switch (itemId) {
                case 29: {
                    // Writes one line at each of five levels, a separator, a header, 2000 numbered
                    // info lines and a footer: 2008 logger calls for one click.
                    Toast.makeText(getApplicationContext(), "creating test debug log ...", Toast.LENGTH_SHORT).show();
                    logger.verbose("test a verbose");
                    logger.debug("test a debug");
                    logger.info("test a info");
                    logger.warn("test a warn");
                    logger.error("test a error");
                    logger.info("=================================================================>>>");
                    logger.info("=== begin batch test log ===");
                    for (int i = 0; i < 2000; i++) {
                        logger.info("test logging index: " + i);
                    }
                    logger.info("=== end batch test log ===");
                    break;
                }
                case 30: {
                    // Writes a begin line, 200 pairs of banner and numbered event, and an end
                    // line: 402 event calls in all.
                    Toast.makeText(getApplicationContext(), "creating test event log ...", Toast.LENGTH_SHORT).show();
                    logger.event("=== begin batch test event ===");
                    for (int i = 0; i < 200; i++) {
                        logger.event("=========================== Event Log ==============================>>>");
                        logger.event("logging event: " + i);
                    }
                    logger.event("=== end batch test event ===");
                    break;
                }
            }
        }
    };
}
