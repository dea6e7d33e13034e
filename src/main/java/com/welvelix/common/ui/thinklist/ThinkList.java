/*
 * Shows an adapter's items as stacked rows, with a one-pixel divider between neighbours, and
 * rebuilds all of its children on each setAdapter call.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.welvelix.apphider.R;

/**
 * A vertical list of setting rows ({@link ThinkItem}s) separated by thin dividers. Setting an
 * adapter replaces the rows shown.
 */
public class ThinkList extends LinearLayout {
    public ThinkList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ThinkListAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.items.size(); i++) {
            ThinkItem item = adapter.items.get(i);
            // A view can belong to only one parent, so an item still held by another list is
            // detached first; otherwise addView would throw.
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            // Dividers go only between rows: 3 items give item, divider, item, divider, item, and
            // an empty adapter leaves the list empty.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.th_list_divider));
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
