package com.alsato.boost.appmanager.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alsato.boost.appmanager.ui.fragment.AppListPage;
import com.welvelix.apphider.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app manager's tabs: apps by name, by size and by install date. pages holds the pages
 * created so far.
 */
public class AppPagerAdapter extends FragmentPagerAdapter {
    public static final int[] TABS = new int[]{R.string.app_manager_tab_name, R.string.app_manager_tab_size, R.string.app_manager_tab_date};

    public final List<AppListPage> pages = new ArrayList<>();
    private final Context context;

    public AppPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * The bottom bar hides on the size tab while sizes are being computed.
     */
    public static int getHiddenBarTabIndex() {
        return AppListAdapter.SORT_BY_SIZE;
    }

    @Override
    public Fragment getItem(int position) {
        return AppListPage.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof AppListPage && !pages.contains(item)) {
            pages.add((AppListPage) item);
        }
        return item;
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TABS[position]);
    }

    /**
     * Returns null when the page of that tab is not created yet.
     */
    public final AppListPage getPage(int position) {
        for (AppListPage page : pages) {
            if (page.getTabIndex() == position) {
                return page;
            }
        }
        return null;
    }

    public final void notifyLoadingStateChanged() {
        for (AppListPage page : pages) {
            page.onLoadingStateChanged();
        }
    }

    public final void notifyAppListChanged() {
        for (AppListPage page : pages) {
            page.onAppListChanged();
        }
    }

    public final void notifySelectAllChanged() {
        for (AppListPage page : pages) {
            page.onSelectAllChanged();
        }
    }
}
