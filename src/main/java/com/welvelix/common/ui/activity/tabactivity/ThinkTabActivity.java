package com.welvelix.common.ui.activity.tabactivity;

import android.os.Bundle;

import com.welvelix.common.activity.BaseActivity;

/**
 * An activity that can host tabs: when {@link #createTabConfig()} gives a configuration, onCreate
 * sets the configured layout and shows the configured tab fragments in its view pager, with a tab
 * strip above them (see {@link TabActivityDelegate}). Without one the activity sets its content
 * itself, as any activity does.
 */
public abstract class ThinkTabActivity extends BaseActivity {
    private TabActivityDelegate tabActivityDelegate;

    /**
     * How a tab page is shown in the tab strip: its icon, the icon while it is selected, the word
     * shown with them (a string resource), and the tag that names the tab.
     */
    public interface TabInfo {
        int getIcon();

        int getSelectedIcon();

        int getTitle();

        String getTabTag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabActivityDelegate.TabConfig tabConfig = createTabConfig();
        if (tabConfig != null) {
            tabActivityDelegate = new TabActivityDelegate(this, tabConfig);
            tabActivityDelegate.setUp();
        }
    }

    /**
     * The tabs this activity shows, or null (the default) for an activity without tabs.
     */
    public TabActivityDelegate.TabConfig createTabConfig() {
        return null;
    }

    /**
     * The tab host set up in onCreate, or null when the activity has no tabs.
     */
    public TabActivityDelegate getTabActivity() {
        return tabActivityDelegate;
    }
}
