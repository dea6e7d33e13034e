/*
 * Shows a developer settings screen with a title bar and a list holding a single toggle. The
 * toggle saves whether the floating window is enabled, which HibernateAppActivity checks before
 * showing or animating that window.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.batterysaver.helper.HibernateSettings;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class HibernateDeveloperActivity extends ExitOnStopActivity {

    /**
     * Position 1 matches the id given to the only toggle, and only that position is saved.
     * onToggleButtonClicked returns true for every position and state.
     */
    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final void onToggleButtonSwitched(int position, boolean isToggled) {
            if (position == 1) {
                HibernateSettings.setFloatWindowEnabled(HibernateDeveloperActivity.this, isToggled);
            }
        }

        @Override
        public final boolean onToggleButtonClicked(int position, boolean toToggled) {
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b5);

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.w_)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        List<ThinkItem> items = new ArrayList<>();

        // The initial state is read from HibernateSettings, so the toggle opens showing the stored
        // value. Id 1 is the position that toggleListener checks.
        ToggleItem toggle = new ToggleItem(this,1,"Show Floating Window",HibernateSettings.isFloatWindowEnabled(this));
        toggle.setToggleButtonClickListener(toggleListener);
        items.add(toggle);

        ThinkList thinkList = (ThinkList) findViewById(R.id.rl);
        ThinkListAdapter listAdapter = new ThinkListAdapter(items);
        thinkList.setAdapter(listAdapter);
    }
}
