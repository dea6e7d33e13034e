package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelix.apphider.R;

/**
 * One row of a {@link ThinkList}: an optional icon, a title, an optional comment line under it
 * and, on the right, whatever the kind of item shows (a value, a toggle). The id tells the row
 * apart in listener calls.
 */
public abstract class ThinkItem extends LinearLayout {
    protected final int itemId;
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView commentView;
    protected final TextView valueView;
    protected final ThinkToggleButton toggleButton;
    ThinkListAdapter adapter;

    protected ThinkItem(Context context, int id, String title) {
        super(context);
        this.itemId = id;
        LayoutInflater.from(context).inflate(R.layout.th_think_item, this, true);
        iconView = findViewById(R.id.th_iv_list_item_icon);
        titleView = findViewById(R.id.th_tv_list_item_text);
        commentView = findViewById(R.id.th_tv_list_item_comment);
        valueView = findViewById(R.id.th_tv_list_item_value);
        toggleButton = findViewById(R.id.th_tb_list_item_toggle);
        titleView.setText(title);
    }

    /** A comment line under the title; null or empty hides it. */
    public void setComment(String comment) {
        commentView.setText(comment);
        commentView.setVisibility(comment == null || comment.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setIcon(int iconResId) {
        iconView.setImageResource(iconResId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIconColorFilter(int color) {
        iconView.setColorFilter(color);
    }

    /** Marks this item as the one the user acted on last (see ThinkListAdapter.getCurrentItem). */
    void markCurrent() {
        if (adapter != null) {
            adapter.currentItem = this;
        }
    }
}
