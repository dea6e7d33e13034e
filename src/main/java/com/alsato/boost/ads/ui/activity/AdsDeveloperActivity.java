/*
 * Builds a developer screen with three ad settings and saves the user's changes. The two toggles
 * read their starting state from AppSettings and write it back when switched. The clickable item
 * clears the ThinkAdStore show-times cache. Each item is built with one of the id constants, and
 * the listeners compare the `position` they receive against those ids. Both listeners are field
 * initializers, so they already exist when onCreate attaches them to the items.
 */
package com.alsato.boost.ads.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ad.think.store.ThinkAdStore;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AdsDeveloperActivity extends ExitOnStopActivity {

    /**
     * These ids are given to the items and checked again in the listeners, so they must stay
     * distinct; a shared value would make one row change another setting.
     */
    private static final int ADS_SETTING_ID_ALWAYS_SHOW_ADS = 1;
    private static final int ADS_SETTING_ID_SHOW_TOAST_WHEN_SHOW_AD = 2;
    private static final int ADS_SETTING_ID_CLEAR_CACHE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a4);

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        // The back button calls onBackPressed, so it leaves the screen just like the system back
        // key.
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Ads")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).apply();

        List<ThinkItem> thinkItemList = new ArrayList<>();
        // The starting state is read from AppSettings each time the activity is created, so the
        // toggle shows the saved value rather than a default.
        ToggleItem thinkToggleItemAlwaysShow
                = new ToggleItem(this, ADS_SETTING_ID_ALWAYS_SHOW_ADS, "Always Show Ads", AppSettings.isAlwaysShowAds(this));
        thinkToggleItemAlwaysShow.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(thinkToggleItemAlwaysShow);

        ToggleItem thinkToggleItemShowToastWhenShowAd
                = new ToggleItem(this, ADS_SETTING_ID_SHOW_TOAST_WHEN_SHOW_AD, "Show Toast When Show Ad", AppSettings.isShowToastWhenShowAd(this));
        thinkToggleItemShowToastWhenShowAd.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(thinkToggleItemShowToastWhenShowAd);

        ClickableThinkItem thinkItemClearThinkAdShowTimesCache
                = new ClickableThinkItem(this, ADS_SETTING_ID_CLEAR_CACHE, "Clear Think Ad Show Times Cache");
        thinkItemClearThinkAdShowTimesCache.setThinkItemClickListener(clearCacheListener);
        thinkItemList.add(thinkItemClearThinkAdShowTimesCache);

        ThinkList thinkList = (ThinkList) findViewById(R.id.rw);
        // The adapter shows the items in list order: the two toggles first, then the clear-cache
        // item.
        ThinkListAdapter thinkSettingsAdapter = new ThinkListAdapter(thinkItemList);
        thinkList.setAdapter(thinkSettingsAdapter);
    }

    /**
     * A field initializer runs when the activity is constructed, before onCreate, so this listener
     * already exists when it is passed to the toggles.
     */
    private ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final boolean onToggleButtonClicked(int position, boolean isChecked) {
            return true;
        }

        @Override
        public final void onToggleButtonSwitched(int position, boolean isChecked) {
            // `position` is matched against the ids given to the ToggleItem constructors; any
            // other value is ignored and nothing is saved.
            if (position == ADS_SETTING_ID_ALWAYS_SHOW_ADS) {
                AppSettings.setAlwaysShowAds(AdsDeveloperActivity.this, isChecked);
            } else if (position == ADS_SETTING_ID_SHOW_TOAST_WHEN_SHOW_AD) {
                AppSettings.setShowToastWhenShowAd(AdsDeveloperActivity.this, isChecked);
            }
        }
    };

    private ThinkListEvents.ThinkItemClickListener clearCacheListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int position) {
            // Only the clear-cache id acts. The toast confirms the clear because the screen itself
            // does not change.
            if (position == ADS_SETTING_ID_CLEAR_CACHE) {
                ThinkAdStore.ShowTimesCache.clear(AdsDeveloperActivity.this);
                Toast.makeText(AdsDeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
