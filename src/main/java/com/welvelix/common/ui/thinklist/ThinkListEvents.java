package com.welvelix.common.ui.thinklist;

/**
 * Listener types of the think list.
 */
public final class ThinkListEvents {
    private ThinkListEvents() {
    }

    /** Told the id of a clicked {@link ClickableThinkItem}. */
    public interface ThinkItemClickListener {
        void onThinkItemClick(int id);
    }
}
