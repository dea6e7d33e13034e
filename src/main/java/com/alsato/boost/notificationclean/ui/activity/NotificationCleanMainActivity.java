/*
 * Lists the notifications that notification clean has stored, through a presenter that does the
 * store work and hands back a NotificationManager2 reader. onCreate first checks that the listener
 * is running; if not, it sends the user to the guide and finishes before any view is set up.
 * Swipes reach the presenter through the adapter's onItemClick, taps through onItemClickWithKey,
 * and the clear all button calls it directly. Each presenter action ends by handing a fresh reader
 * to showNotifications, which swaps it into the adapter and sets the header and button from its
 * count.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.db.NotificationManager2;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.alsato.boost.notificationclean.ui.list.NotificationListAdapter;
import com.alsato.boost.notificationclean.ui.list.NotificationSwipeCallback;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications taken out of the bar, newest app first. A tap opens one, a swipe removes it,
 * and the button clears them all. Without the feature running the guide opens instead.
 */
@RequiresPresenter(NotificationCleanMainPresenter.class)
public class NotificationCleanMainActivity
        extends ExitOnStopActivity<NotificationCleanMainContract.NotificationCleanMainPresenter>
        implements NotificationCleanMainContract.NotificationCleanMainView {
    private static final ThLogger LOG = ThLogger.forClass(NotificationCleanMainActivity.class);

    private NotificationListAdapter adapter;
    private ThinkRecyclerView recyclerView;
    private Button clearAllButton;
    /**
     * Set once the user swiped the explaining header away; it stays away on this screen.
     */
    private boolean headerDismissed = false;

    private final NotificationListAdapter.OnItemActionListener itemActionListener =
            new NotificationListAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(int id) {
                    // Reached by a swipe: the notification is dismissed.
                    presenterDelegate.getPresenter().removeNotification(id);
                }

                @Override
                public void onItemClickWithKey(int id, String key) {
                    // A tap passes the system key along, so the presenter can find the app to
                    // open.
                    presenterDelegate.getPresenter().openNotification(id, key);
                }

                @Override
                public void onHeaderClick() {
                    // Kept in a field so that the next showNotifications, which runs after every
                    // action, doesn't bring the header back.
                    headerDismissed = true;
                    adapter.setShowHeader(false);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NotificationUtils.isListenerEnabled(this)) {
            LOG.logDebug("Notification clean is not running, open the guide");
            startActivity(new Intent(this, NotificationCleanGuideActivity.class));
            finish();
            // Returning skips setContentView and all field setup, so adapter stays null; onDestroy
            // checks for that.
            return;
        }
        setContentView(R.layout.activity_notification_clean_main);

        List<TitleBar.ButtonItem> buttonItems = new ArrayList<>();
        // This title button opens the per-app settings screen.
        buttonItems.add(new TitleBar.ButtonItem(new TitleBar.IconInfo(R.drawable.eg),
                new TitleBar.TextInfo(R.string.si), new TitleBar.OnTitleButtonClickListener() {
            @Override
            public void onTitleButtonClick() {
                startActivity(new Intent(NotificationCleanMainActivity.this, NotificationCleanSettingActivity.class));
            }
        }));
        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.notification_clean_title)
                .setRightButtonInfoList(buttonItems)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        adapter = new NotificationListAdapter(this);
        adapter.listener = itemActionListener;
        recyclerView = findViewById(R.id.notification_clean_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findViewById(R.id.notification_clean_empty), adapter);
        // Rows can be swiped away through this helper, and the swipe reaches the presenter as
        // onItemClick.
        new ItemTouchHelper(new NotificationSwipeCallback(adapter)).attachToRecyclerView(recyclerView);

        clearAllButton = findViewById(R.id.notification_clean_clear_all);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter clears the store and reloads, and that reload hides this button
                // once the count is 0.
                presenterDelegate.getPresenter().clearAllNotifications();
            }
        });
    }

    @Override
    public void showNotifications(NotificationManager2 notifications) {
        adapter.setNotificationManager(notifications);
        // The header explains the list, so an empty list shows the empty view instead.
        adapter.setShowHeader(!headerDismissed && notifications.getCount() > 0);
        adapter.notifyDataSetChanged();
        // With nothing stored there is nothing to clear, so the button is hidden rather than
        // disabled.
        clearAllButton.setVisibility(notifications.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The contract makes the view own the last reader it was given; passing null to the
            // adapter gives that one up when the screen goes.
            adapter.setNotificationManager(null);
        }
        super.onDestroy();
    }
}
