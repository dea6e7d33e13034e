/*
 * Presents two rows built from ToolbarPrefs: a switch that starts or stops the toolbar through
 * ToolbarManager, and a style row whose comment names the stored style. Tapping the style row
 * opens ToolbarStyleDialogFragment. The dialog stores the chosen style, starts the toolbar again
 * when it is enabled, and calls populateToolbarList on its host so the row shows the new choice.
 * Each listener is a single object filtered by item id. Styles are kept 1-based in the preferences
 * and 0-based in the string array, and both the list and the dialog convert between the two.
 */
package com.alsato.boost.toolbar.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.core.ToolbarManager;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the notification toolbar on or off and picks its style.
 */
public class ToolbarSettingActivity extends ExitOnStopActivity {
    private static final ThLogger logger = ThLogger.create(ToolbarSettingActivity.class.getSimpleName());

    /**
     * The item ids the listeners filter on; each must match the id passed when its row is built.
     */
    private static final int ITEM_ID_TOOLBAR_ENABLED = 1;
    private static final int ITEM_ID_TOOLBAR_STYLE = 2;

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final void onToggleButtonSwitched(int id, boolean isOn) {
            // Only the enabled switch is handled, and other ids are ignored.
            if (id == ITEM_ID_TOOLBAR_ENABLED) {
                ToolbarManager toolbarManager = ToolbarManager.getInstance(ToolbarSettingActivity.this);
                // isOn is the switch's new state: on starts the toolbar, off stops it.
                if (isOn) {
                    toolbarManager.startToolbar();
                } else {
                    toolbarManager.stopToolbar();
                }
            }
        }

        @Override
        public final boolean onToggleButtonClicked(int id, boolean isOn) {
            // Returns true for every id and state.
            return true;
        }
    };

    private final ThinkListEvents.ThinkItemClickListener styleClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int id) {
            if (id == ITEM_ID_TOOLBAR_STYLE) {
                // Each tap opens the style picker in a freshly made fragment.
                ToolbarStyleDialogFragment.newInstance()
                        .showSafely(ToolbarSettingActivity.this, "ToolbarStyleDialogFragment");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar_setting);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, R.string.title_toolbar_setting);
        configure.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        configure.apply();

        // Built after the title bar is configured. The style dialog calls the same method again
        // later to refresh the rows.
        populateToolbarList();
    }

    /**
     * Rebuilds the list from the stored preferences, so the style row shows the current style.
     */
    private void populateToolbarList() {
        List<ThinkItem> thinkItemList = new ArrayList<>();

        // The switch starts in the stored enabled state, which is read each time the list is
        // built.
        ToggleItem enabledItem = new ToggleItem(this, ITEM_ID_TOOLBAR_ENABLED,
                getString(R.string.item_text_toolbar_enabled), ToolbarPrefs.isEnabled(this));
        enabledItem.setComment(getString(R.string.comment_toolbar_enabled));
        enabledItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(enabledItem);

        ClickableThinkItem styleItem = new ClickableThinkItem(this, ITEM_ID_TOOLBAR_STYLE, getString(R.string.item_text_toolbar_style));
        String[] styles = getResources().getStringArray(R.array.toolbar_style_choices);
        // Styles are stored 1-based.
        int styleIdx = ToolbarPrefs.getStyle(this) - 1;
        // Example: a stored style of 2 gives index 1, the second entry of toolbar_style_choices. A
        // stored 0, a negative value or one above the array length falls outside the range, so the
        // error is logged and the row gets no comment.
        if (styleIdx >= 0 && styleIdx < styles.length) {
            styleItem.setComment(styles[styleIdx]);
        } else {
            logger.logError("Toolbar style out of bounds: " + ToolbarPrefs.getStyle(this));
        }
        styleItem.setThinkItemClickListener(styleClickListener);
        thinkItemList.add(styleItem);

        // A new adapter on every call replaces the old rows wholesale, which is how a repeat call
        // refreshes the style row.
        ThinkListAdapter adapter = new ThinkListAdapter(thinkItemList);
        ThinkList thinkList = (ThinkList) findViewById(R.id.toolbar_setting_list);
        thinkList.setAdapter(adapter);
    }

    /**
     * Lists the toolbar styles; a choice is stored and a running toolbar is rebuilt in it.
     */
    public static final class ToolbarStyleDialogFragment extends BaseDialogFragment<ToolbarSettingActivity> {
        public static ToolbarStyleDialogFragment newInstance() {
            return new ToolbarStyleDialogFragment();
        }

        @Override
        public final Dialog createDialog() {
            List<BaseDialogFragment.ListItem> menus = new ArrayList<>();
            String[] styles = getHostContext().getResources().getStringArray(R.array.toolbar_style_choices);
            // Each entry is built from its array index and its string, in array order, so the
            // clicked index matches the array.
            for (int i = 0; i < styles.length; i++) {
                menus.add(new BaseDialogFragment.ListItem(i, styles[i]));
            }
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getHostActivity());
            builder.setTitle(R.string.item_text_toolbar_style);
            builder.setItems(menus, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToolbarSettingActivity activity = (ToolbarSettingActivity) getHostActivity();
                    // A null host stops the handler before anything is stored.
                    if (activity == null) {
                        return;
                    }
                    // which is the tapped row's 0-based index, and adding 1 keeps the stored value
                    // 1-based. Example: the third entry, which 2, stores 3, which
                    // populateToolbarList reads back as index 2.
                    ToolbarPrefs.setStyle(activity, which + 1);
                    // Starting the running service again makes it build its views in the new style.
                    if (ToolbarPrefs.isEnabled(activity)) {
                        ToolbarManager.getInstance(activity).startToolbar();
                    }
                    // Rebuilds the host's list so the style row's comment shows the new choice.
                    activity.populateToolbarList();
                }
            });
            return builder.create();
        }
    }
}
