package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can show an empty view in its place: after each change of its adapter's
 * data the empty view is shown (and the list hidden) while the {@link EmptyCheckable} says the
 * data is empty.
 */
public class ThinkRecyclerView extends RecyclerView {
    private View emptyView;
    private EmptyCheckable emptyCheckable;

    /** Tells whether there is nothing to show. */
    public interface EmptyCheckable {
        boolean isEmpty();
    }

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public ThinkRecyclerView(Context context) {
        super(context);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView, EmptyCheckable emptyCheckable) {
        this.emptyView = emptyView;
        this.emptyCheckable = emptyCheckable;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null || emptyCheckable == null) {
            return;
        }
        boolean empty = emptyCheckable.isEmpty();
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
