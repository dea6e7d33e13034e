/*
 * Settings screen for notification clean, split into two lists: a ThinkList holding the one on/off
 * toggle, and a RecyclerView of apps whose toggles choose clean or keep. The on/off state is read
 * once in onCreate and sets both the toggle and the adapter's selection mode. Switching the toggle
 * stores the new state through the presenter and updates the selection mode to match. The
 * presenter delivers the apps to showApps, and an app toggle goes to toggleAppStatus, which flips
 * the item's status and calls showAppStatusChanged; the title bar's search mode filters the apps
 * as the text changes.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.model.NotificationItem;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.alsato.boost.notificationclean.ui.list.NotificationSearchAdapter;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanSettingPresenter;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns notification clean on or off, and lists the apps with a toggle each: on cleans the app's
 * notifications, off keeps them in the bar. The search button filters the apps by name.
 */
@RequiresPresenter(NotificationCleanSettingPresenter.class)
public class NotificationCleanSettingActivity
        extends ExitOnStopActivity<NotificationCleanSettingContract.NotificationCleanSettingPresenter>
        implements NotificationCleanSettingContract.NotificationCleanSettingView {
    private static final ThLogger LOG = ThLogger.forClass(NotificationCleanSettingActivity.class);

    /**
     * Id of the on/off toggle, the only item in the ThinkList; the switch listener acts only for
     * this id.
     */
    private static final int ITEM_ID_ENABLE = 1;

    private NotificationSearchAdapter adapter;
    private TitleBar titleBar;

    private final ToggleItem.ToggleButtonClickListener enableToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int id, boolean isToggleOn) {
            // Returns true for every id and state; nothing is checked before the switch.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int id, boolean isToggleOn) {
            if (id == ITEM_ID_ENABLE) {
                presenterDelegate.getPresenter().setNotificationCleanEnabled(isToggleOn);
                // The app toggles only switch while the feature is on.
                adapter.setSelectionMode(isToggleOn);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean_setting);

        titleBar = findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.notification_clean_setting_title)
                .setSearchButtonClickListener(new TitleBar.OnTitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick() {
                        // Only the title bar mode changes here; filtering starts with the first
                        // text change.
                        titleBar.setTitleMode(TitleBar.TitleMode.Search);
                    }
                })
                .setSearchTextChangedListener(new TitleBar.SearchTextChangedListener() {
                    @Override
                    public void onSearchTextChanged(String text) {
                        adapter.getFilter().filter(text);
                    }
                })
                .setSearchBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaving search filters with null, the same call showApps makes to show
                        // the whole list, so the apps hidden by the last search come back.
                        adapter.getFilter().filter(null);
                    }
                })
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        // Read once so the toggle and the app list's selection mode start in agreement; after this
        // only the toggle listener changes them.
        boolean enabled = NotificationUtils.isNotificationCleanEnabled(this);
        List<ThinkItem> items = new ArrayList<>();
        ToggleItem enableItem = new ToggleItem(this, ITEM_ID_ENABLE, getString(R.string.notification_clean_title), enabled);
        enableItem.setToggleButtonClickListener(enableToggleListener);
        items.add(enableItem);
        ThinkList thinkList = findViewById(R.id.notification_clean_setting_list);
        thinkList.setAdapter(new ThinkListAdapter(items));

        adapter = new NotificationSearchAdapter(this);
        adapter.setSelectionMode(enabled);
        adapter.listener = new NotificationSearchAdapter.OnItemToggleListener() {
            @Override
            public void onItemToggle(NotificationSearchAdapter searchAdapter, NotificationItem item) {
                presenterDelegate.getPresenter().toggleAppStatus(item);
            }
        };
        RecyclerView appsView = findViewById(R.id.notification_clean_apps);
        appsView.setLayoutManager(new LinearLayoutManager(this));
        appsView.setAdapter(adapter);
    }

    @Override
    public void showApps(List<NotificationItem> items) {
        LOG.logDebug("Apps: " + items.size());
        // allItems is replaced first, so the null filter that follows builds the shown list from
        // the new apps.
        adapter.allItems = items;
        adapter.getFilter().filter(null);
    }

    @Override
    public void showAppStatusChanged(NotificationItem item) {
        // The presenter has already flipped item.status in place, so a redraw is enough to show
        // it; the item argument is not used here.
        adapter.notifyDataSetChanged();
    }
}
