/*
 * Builds a debug settings screen with two rows. One is a switch that stores the fake su shell exec
 * flag in AppPreferences. The other is a clickable row that resets the stored root-check state.
 * onCreate sets up the title bar and the list items, giving each item a numeric id. The shared
 * listener fields compare that id to pick an action, so the ids 20 and 21 given to the items must
 * match the ids tested in the listeners.
 */
package com.welvelix.apphider.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppHiderDeveloperActivity extends ExitOnStopActivity {
    private static final ThLogger log = ThLogger.forClass(AppHiderDeveloperActivity.class);

    private Context context;
    private ThinkListAdapter adapter;

    /**
     * onToggleButtonClicked returns true for every id. The preference write happens only in
     * onToggleButtonSwitched, and only for id 20, with the new checked state passed straight
     * through.
     */
    private ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int id, boolean isOn) {
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int id, boolean checked) {
            if (id == 20) {
                AppPreferences.setFakeSuShellExec(AppHiderDeveloperActivity.this, checked);
            }
        }
    };

    private ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int id) {
            // Id 21 turns the check-root flag back on and clears the has-been-rooted flag, then
            // confirms with a toast. All three calls use the application context stored in
            // onCreate, so this listener depends on onCreate having run first.
            if (id == 21) {
                // Reset Check Root Tip
                AppPreferences.setCheckRoot(context, true);
                AppPreferences.setHasBeenRooted(context, false);
                Toast.makeText(context, "Check Root Tip is Reset", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because itemClickListener reads this context rather than the activity
        // itself.
        context = getApplicationContext();

        setContentView(R.layout.a8);

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, "AppHider Developer")
                .setOnBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        List<ThinkItem> thinkItems = new ArrayList<>();

        // The switch starts from the stored fake su flag, so reopening the screen shows the last
        // saved value.
        ToggleItem isInRealAdminModeToggleItem = new ToggleItem(this, 20,
                "Use Fake Su Shell Exec", AppPreferences.isFakeSuShellExec(this));
        isInRealAdminModeToggleItem.setToggleButtonClickListener(toggleListener);
        thinkItems.add(isInRealAdminModeToggleItem);

        ClickableThinkItem resetCheckRootTipItem = new ClickableThinkItem(this, 21, "Reset Check Root Tip");
        resetCheckRootTipItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(resetCheckRootTipItem);

        ThinkList thinkList = (ThinkList) findViewById(R.id.rw);
        // The adapter is built once from the two items; the list is not rebuilt later.
        adapter = new ThinkListAdapter(thinkItems);
        thinkList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
