package com.welvelix.common.ui.activity.tabactivity;

import android.content.Context;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the tabs of a {@link ThinkTabActivity}: sets the configured layout, fills its view pager
 * with one {@link TabFragment} a tab and ties the layout's tab strip to the pager. A tab shows its
 * word, and its selected icon while it is the current page.
 */
public class TabActivityDelegate {
    private final AppCompatActivity activity;
    private final TabConfig tabConfig;
    public TabAdapter tabAdapter;

    /**
     * What a tab host shows: its layout, the ids of the view pager and the tab strip in it, the
     * tabs, and how the strip and the pager behave.
     */
    public interface TabConfig {
        int getLayoutResId();

        int getViewPagerId();

        int getTabLayoutId();

        List<TabItem> getTabItems();

        int getInitialTabIndex();

        boolean isScrollable();

        int getOffscreenPageLimit();

        boolean isSwipeEnabled();

        boolean isTitleShown();

        boolean isIndicatorHidden();
    }

    /**
     * One tab: the tag naming it, its look in the tab strip and the fragment class of its page.
     */
    public static class TabItem {
        public final String tag;
        public final ThinkTabActivity.TabInfo tabInfo;
        public final Class<? extends TabFragment> fragmentClass;

        public TabItem(String tag, ThinkTabActivity.TabInfo tabInfo, Class<? extends TabFragment> fragmentClass) {
            this.tag = tag;
            this.tabInfo = tabInfo;
            this.fragmentClass = fragmentClass;
        }
    }

    public TabActivityDelegate(AppCompatActivity activity, TabConfig tabConfig) {
        this.activity = activity;
        this.tabConfig = tabConfig;
    }

    final void setUp() {
        activity.setContentView(tabConfig.getLayoutResId());
        List<TabItem> tabItems = tabConfig.getTabItems();

        ViewPager viewPager = (ViewPager) activity.findViewById(tabConfig.getViewPagerId());
        tabAdapter = new TabAdapter(activity, activity.getSupportFragmentManager(), tabItems,
                tabConfig.isTitleShown());
        viewPager.setOffscreenPageLimit(tabConfig.getOffscreenPageLimit());
        if (viewPager instanceof TabViewPager) {
            ((TabViewPager) viewPager).setSwipeEnabled(tabConfig.isSwipeEnabled());
        }
        viewPager.setAdapter(tabAdapter);

        TabLayout tabLayout = (TabLayout) activity.findViewById(tabConfig.getTabLayoutId());
        tabLayout.setTabMode(tabConfig.isScrollable() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        if (tabConfig.isIndicatorHidden()) {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabIcon(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabIcon(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        int initialTabIndex = tabConfig.getInitialTabIndex();
        if (initialTabIndex >= 0 && initialTabIndex < tabItems.size()) {
            viewPager.setCurrentItem(initialTabIndex, false);
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(tabItems.get(i).tabInfo.getTitle());
            updateTabIcon(tab, i == viewPager.getCurrentItem());
        }
    }

    private void updateTabIcon(TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }
        ThinkTabActivity.TabInfo tabInfo = tabAdapter.tabItems.get(tab.getPosition()).tabInfo;
        tab.setIcon(selected ? tabInfo.getSelectedIcon() : tabInfo.getIcon());
    }

    /**
     * Pages of the view pager, one {@link TabFragment} a tab, made when the pager first shows
     * them (or taken back from the fragment manager after a restore).
     */
    public static class TabAdapter extends FragmentPagerAdapter {
        private final Context context;
        final List<TabItem> tabItems;
        private final boolean titleShown;
        private final Map<String, TabFragment> tabFragments = new HashMap<>();

        TabAdapter(Context context, FragmentManager fragmentManager, List<TabItem> tabItems, boolean titleShown) {
            super(fragmentManager);
            this.context = context;
            this.tabItems = tabItems;
            this.titleShown = titleShown;
        }

        @Override
        public Fragment getItem(int position) {
            return Fragment.instantiate(context, tabItems.get(position).fragmentClass.getName());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabFragment fragment = (TabFragment) super.instantiateItem(container, position);
            tabFragments.put(tabItems.get(position).tag, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleShown ? tabItems.get(position).tag : null;
        }

        /**
         * The page fragment of the tab with this tag, or null while the pager has not made it.
         */
        public TabFragment getTabFragment(String tag) {
            return tabFragments.get(tag);
        }
    }
}
