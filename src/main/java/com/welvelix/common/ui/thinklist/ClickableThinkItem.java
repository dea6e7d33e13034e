package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;

/**
 * A row with a title and an optional value on the right. A click tells the listener the item's
 * id. Built with a title and a value only, it is an information row with id 0 that ignores clicks
 * until a listener is set.
 */
public class ClickableThinkItem extends ThinkItem {
    private ThinkListEvents.ThinkItemClickListener listener;

    public ClickableThinkItem(Context context, int id, String title) {
        super(context, id, title);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    markCurrent();
                    listener.onThinkItemClick(itemId);
                }
            }
        });
    }

    public ClickableThinkItem(Context context, String title, String value) {
        this(context, 0, title);
        setValue(value);
    }

    public void setThinkItemClickListener(ThinkListEvents.ThinkItemClickListener listener) {
        this.listener = listener;
        setClickable(listener != null);
    }

    /** The value shown on the right; null or empty hides it. */
    public void setValue(String value) {
        valueView.setText(value);
        valueView.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
