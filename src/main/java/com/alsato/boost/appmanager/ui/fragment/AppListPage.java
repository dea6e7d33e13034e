package com.alsato.boost.appmanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.appmanager.model.AppInfo;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.view.AppListHost;
import com.welvelix.apphider.R;

/**
 * One tab of the app manager: the host's apps in this tab's order. A tap on an app opens its
 * details.
 */
public class AppListPage extends Fragment {
    private static final String KEY_TAB_INDEX = "tab_index";

    public String searchText;
    public final AppListAdapter adapter = new AppListAdapter();
    private AppListHost host;
    private ProgressBar progressBar;

    public static AppListPage newInstance(int tabIndex) {
        AppListPage page = new AppListPage();
        Bundle args = new Bundle();
        args.putInt(KEY_TAB_INDEX, tabIndex);
        page.setArguments(args);
        page.adapter.sortType = tabIndex;
        return page;
    }

    public final int getTabIndex() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt(KEY_TAB_INDEX);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        adapter.sortType = getTabIndex();
        if (context instanceof AppListHost) {
            host = (AppListHost) context;
            adapter.host = host;
        }
        adapter.listener = new AppListAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(AppInfo appInfo) {
                FragmentActivity activity = getActivity();
                if (activity instanceof AppManagerActivity) {
                    AppManagerActivity.AppDetailDialogFragment.newInstance(appInfo).showSafely(activity, "app_detail_dialog");
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list_page, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.app_manager_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.app_manager_progress);
        onAppListChanged();
        onLoadingStateChanged();
        return view;
    }

    public final void onAppListChanged() {
        if (host != null) {
            adapter.setApps(host.getAppList());
        }
    }

    public final void onLoadingStateChanged() {
        if (progressBar != null && host != null) {
            progressBar.setVisibility(host.isLoading() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The sizes changed: the size tab sorts again, every tab shows the new sizes.
     */
    public final void onSelectAllChanged() {
        if (host != null && adapter.sortType == AppListAdapter.SORT_BY_SIZE) {
            adapter.setApps(host.getAppList());
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
