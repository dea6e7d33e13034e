/*
 * Lets rows be swiped horizontally and forwards each swipe's adapter position to an
 * OnSwipeListener, such as NotificationListAdapter, which maps it to a notification or the header.
 * Callbacks log at debug level.
 */
package com.alsato.boost.notificationclean.ui.list;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ThLogger;

public class NotificationSwipeCallback extends ItemTouchHelper.Callback {
    
    public interface OnSwipeListener {
        void onItemSwiped(int position);
    }
    
    private static final ThLogger logger = ThLogger.forClass(NotificationSwipeCallback.class);
    
    /**
     * Required and called on every swipe; onSwiped dereferences it without a check.
     */
    private final OnSwipeListener listener;
    
    public NotificationSwipeCallback(OnSwipeListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        logger.logDebug("=> getMovementFlags");
        // Swipe towards start or end, no drag
        return 12336;
    }
    
    @Override
    public final boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }
    
    @Override
    public final boolean isItemViewSwipeEnabled() {
        return super.isItemViewSwipeEnabled();
    }
    
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        logger.logDebug("=> onMove");
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        return true;
    }
    
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        logger.logDebug("=> onSwiped");
        // getAdapterPosition can return NO_POSITION (-1) if the row changed during the swipe, so
        // the listener must range-check it.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }
    
    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        super.onSelectedChanged(viewHolder, i);
    }
}
