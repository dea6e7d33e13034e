/*
 * Builds a two-tab screen through MvpActivity's tab delegate and checks that the strip, the pager
 * and the adapter agree. TwoTabActivity's TabConfig names the layout and the ids of its pager and
 * strip, lists two tabs tagged "First" and "Second", and starts on index 1. The test then selects
 * tab 0 and expects the pager to follow, with the first tab's fragment created and resumed.
 */
package com.welvelix.common.ui.activity.tabactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.activity.MvpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabActivityDelegateTest {

    /**
     * Empty subclasses, one per tab, so that instanceof shows which class the adapter created for
     * each tag.
     */
    public static class FirstTab extends TabFragment {
    }

    public static class SecondTab extends TabFragment {
    }

    /**
     * Every tab gets the same icons and the title R.string.close and differs only in its tag,
     * which is what the adapter looks fragments up by.
     */
    static ThinkTabActivity.TabInfo tabInfo(final String tag) {
        return new ThinkTabActivity.TabInfo() {
            @Override
            public int getIcon() {
                return R.drawable.ic_dialpad_clear;
            }

            @Override
            public int getSelectedIcon() {
                return R.drawable.ic_dialpad_checkmark;
            }

            @Override
            public int getTitle() {
                return R.string.close;
            }

            @Override
            public String getTabTag() {
                return tag;
            }
        };
    }

    /** A screen configured the way the main screen configures its tabs. */
    public static class TwoTabActivity extends MvpActivity {
        @Override
        public TabActivityDelegate.TabConfig createTabConfig() {
            return new TabActivityDelegate.TabConfig() {
                public int getLayoutResId() { return R.layout.activity_main; }
                public int getViewPagerId() { return R.id.view_pager; }
                public int getTabLayoutId() { return R.id.tab_layout; }
                public List<TabActivityDelegate.TabItem> getTabItems() {
                    List<TabActivityDelegate.TabItem> items = new ArrayList<>();
                    items.add(new TabActivityDelegate.TabItem("First", tabInfo("First"), FirstTab.class));
                    items.add(new TabActivityDelegate.TabItem("Second", tabInfo("Second"), SecondTab.class));
                    return items;
                }
                public int getInitialTabIndex() { return 1; }
                public boolean isScrollable() { return false; }
                public int getOffscreenPageLimit() { return 0; }
                public boolean isSwipeEnabled() { return true; }
                public boolean isTitleShown() { return false; }
                public boolean isIndicatorHidden() { return false; }
            };
        }
    }

    @Test
    public void tabsHostTheirFragmentsAndTheStripSwitchesPages() {
        TwoTabActivity activity = Robolectric.buildActivity(TwoTabActivity.class).setup().get();
        // Idling runs the work posted during setup before the tab count, the page and the
        // fragments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
        TabActivityDelegate.TabAdapter tabAdapter = activity.getTabActivity().tabAdapter;

        assertEquals(2, tabLayout.getTabCount());
        // Index 1 comes from getInitialTabIndex, not from the pager's default of 0.
        assertEquals(1, viewPager.getCurrentItem());
        assertTrue(tabAdapter.getTabFragment("Second") instanceof SecondTab);
        assertEquals("Close", tabLayout.getTabAt(0).getText().toString());

        // Selecting a tab in the strip moves the pager; the idle lets the first page's fragment be
        // added and resumed before the checks.
        tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, viewPager.getCurrentItem());
        assertTrue(tabAdapter.getTabFragment("First") instanceof FirstTab);
        assertTrue(tabAdapter.getTabFragment("First").isResumed());
    }
}
