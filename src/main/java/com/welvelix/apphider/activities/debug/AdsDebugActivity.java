/*
 * Debug screen with two switches that write ad-related preference flags. Each ToggleItem starts
 * from its stored value, and both share one listener. On a switch change the listener stores the
 * new state under the matching preference, chosen by item id 11 or 13.
 */
package com.welvelix.apphider.activities.debug;

import android.os.Bundle;
import android.view.View;

import com.welvelix.apphider.R;
import com.welvelix.apphider.activities.BaseActivity;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ToggleItem;

import java.util.ArrayList;
import java.util.List;

public class AdsDebugActivity extends BaseActivity {

    private static final ThLogger log = ThLogger.getLogger(ThLogger.decode("260B1C203A0503002E0C1036111F1316"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ads_debug);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, "Ads Debug")
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        List<ThinkItem> thinkItemList = new ArrayList<>();

        // Id 11 has to match the case in toggleListener that saves this flag.
        ToggleItem tiAlwaysShowAds = new ToggleItem(
                this,
                11,
                "Always Show Ads",
                (AppPreferences.isAlwaysShowAds(this)));
        tiAlwaysShowAds.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(tiAlwaysShowAds);


        ToggleItem tiShowToast = new ToggleItem(
                this,
                13,
                "Show Toast When Show Ad",
                (AppPreferences.isShowToastWhenShowAd(this)));
        tiShowToast.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(tiShowToast);

        ThinkList tlDiagnostic = (ThinkList) findViewById(R.id.tlv_diagnostic);

        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(thinkItemList);
        tlDiagnostic.setAdapter(thinkListAdapter);

    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so this
     * listener is already set when the items are wired to it.
     */
    private ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int itemId, boolean isOn) {
            // Always true, so every tap on either switch goes on to onToggleButtonSwitched.
            boolean doFurther = true;

            return doFurther;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isOn) {
            // Saves the new state for the matching preference; ids other than 11 and 13 are
            // ignored.
            switch (itemId) {
                case 11:
                    AppPreferences.setAlwaysShowAds(AdsDebugActivity.this, isOn);
                    break;
                case 13:
                    AppPreferences.setShowToastWhenShowAd(AdsDebugActivity.this, isOn);
                    break;
            }
        }
    };
}
