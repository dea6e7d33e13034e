/*
 * Robolectric test of the ad developer screen. It seeds one entry in the think_ad_show_times
 * preferences, clicks the first and third ThinkItem rows of the list under R.id.rw, and checks the
 * always-show-ads setting, that the preferences are now empty, and the latest toast text. Only
 * ThinkItem children are collected, so other child views in the list do not shift the indexes.
 */
package com.alsato.boost.ads.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.alsato.boost.common.AppSettings;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsDeveloperActivityTest {

    @Test
    public void togglesStoreTheAdDebugSettingsAndClearEmptiesTheShowTimes() {
        AdsDeveloperActivity activity = Robolectric.buildActivity(AdsDeveloperActivity.class).setup().get();
        // commit writes synchronously, so the entry exists before any click; the key and value
        // only make the preferences non-empty.
        activity.getSharedPreferences("think_ad_show_times", Context.MODE_PRIVATE).edit().putInt("x", 3).commit();
        ThinkList list = activity.findViewById(R.id.rw);

        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ThinkItem) {
                items.add(list.getChildAt(i));
            }
        }

        // "Always Show Ads", then "Clear Think Ad Show Times Cache".
        items.get(0).performClick();
        // Index 2 skips the second row, which this test leaves untouched.
        items.get(2).performClick();

        assertTrue(AppSettings.isAlwaysShowAds(activity));
        // An empty getAll shows that every key was removed, not only the seeded one.
        assertTrue(activity.getSharedPreferences("think_ad_show_times", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("Cleared!", ShadowToast.getTextOfLatestToast());
    }
}
