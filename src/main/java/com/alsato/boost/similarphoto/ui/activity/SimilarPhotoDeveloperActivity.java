/*
 * Developer screen with a single toggle that reads and writes the debug-info setting in
 * PhotoSettings. onCreate builds the list with the toggle's checked state taken from the stored
 * value, and debugToggleListener saves each switch back straight away.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.similarphoto.PhotoSettings;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SimilarPhotoDeveloperActivity extends ExitOnStopActivity {

    private final ToggleItem.ToggleButtonClickListener debugToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int pos, boolean isChecked) {
            // Returns true for every position and state; the setting itself is written only in
            // onToggleButtonSwitched.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int pos, boolean isChecked) {
            switch (pos) {
                // 1 is the same number given to the debug ToggleItem in onCreate; other positions
                // fall through and change nothing.
                case 1:
                    PhotoSettings.setDebugInfoShown(SimilarPhotoDeveloperActivity.this, isChecked);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs);

        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure().setTitle(
                TitleBar.TitleMode.View,
                R.string.x_
        ).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).apply();

        List<ThinkItem> items = new ArrayList<>();

        ToggleItem toggleItem;

        // The initial checked state mirrors the saved setting, so the toggle opens showing what is
        // stored.
        toggleItem = new ToggleItem(this, 1, "Show Debug Info", PhotoSettings.isDebugInfoShown(this));
        toggleItem.setToggleButtonClickListener(debugToggleListener);
        items.add(toggleItem);

        ThinkList thinkList = findViewById(R.id.rl);
        ThinkListAdapter adapter = new ThinkListAdapter(items);
        thinkList.setAdapter(adapter);
    }
}
