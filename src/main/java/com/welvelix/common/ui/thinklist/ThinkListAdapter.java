package com.welvelix.common.ui.thinklist;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a {@link ThinkList}, in order. It remembers the item the user acted on last.
 */
public class ThinkListAdapter {
    final List<ThinkItem> items;
    ThinkItem currentItem;

    public ThinkListAdapter(List<? extends ThinkItem> items) {
        this.items = new ArrayList<>(items);
        for (ThinkItem item : this.items) {
            item.adapter = this;
        }
    }

    /** The item last clicked or toggled; null before any. */
    public ThinkItem getCurrentItem() {
        return currentItem;
    }

    public ThinkItem getItem(int position) {
        return items.get(position);
    }
}
