/*
 * Binds notification rows read from a NotificationManager2 cursor into a RecyclerView, optionally
 * preceded by one header row at adapter position 0. Every read first moves the manager to a data
 * position and then reads that row's id, key or detail. The manager's current position is
 * therefore shared state, changed by binding, id lookup, clicks and swipes. Adapter positions map
 * to data positions by dropping the header slot and adding positionOffset. Taps and swipes reach
 * OnItemActionListener either as notification ids or as a header event.
 */
package com.alsato.boost.notificationclean.ui.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.notificationclean.db.NotificationManager2;
import com.alsato.boost.notificationclean.model.NotificationDetail;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

/**
 * RecyclerView Adapter for notification list page.
 */
public final class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements NotificationSwipeCallback.OnSwipeListener, ThinkRecyclerView.EmptyCheckable {
    // First item for the List
    private boolean showHeader;
    /**
     * The header row is shown only while showHeader is true and this flag is false;
     * getItemViewType and toDataPosition both check it.
     */
    private boolean headerHidden = false;
    // Offset added to adapter positions when reading from the notification manager
    public int positionOffset = 0;
    /**
     * Receives taps and swipes; while it is null, both are ignored.
     */
    public OnItemActionListener listener;
    /**
     * Cursor-like row source, so reads are valid only after moveToPosition. It is replaced through
     * setNotificationManager, which closes the one it replaces.
     */
    NotificationManager2 notificationManager;
    private Activity activity;
    /**
     * onItemClick and onItemClickWithKey receive a notification id from the manager, not an
     * adapter position; onHeaderClick fires for both taps and swipes on the header row.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);
        void onItemClickWithKey(int position,String key);
        void onHeaderClick();
    }
    
    public NotificationListAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids let RecyclerView match rows across changes; getItemId derives them from
        // notification ids.
        setHasStableIds(true);
    }
    
    /**
     * Returning on no change means an insert or removal at position 0 is announced only when the
     * header really toggles.
     */
    public final void setShowHeader(boolean show) {
        if (showHeader == show) {
            return;
        }
        showHeader = show;
        if (showHeader) {
            notifyItemInserted(0);
        } else {
            notifyItemRemoved(0);
        }
    }
    
    /**
     * Closes the previous manager before adopting the new one. Passing the same instance does
     * nothing, so the manager in use is not closed. No change notification is sent here.
     */
    public final void setNotificationManager(NotificationManager2 manager) {
        if (notificationManager == manager) {
            return;
        }
        if (notificationManager != null) {
            notificationManager.close();
        }
        this.notificationManager = manager;
    }
    
    @Override
    public final int getItemViewType(int position) {
        // Type 1 is the header row and 0 a notification row; both use the same layout.
        if (showHeader && position == 0 && !headerHidden) {
            return 1;
        } else {
            return 0;
        }
    }
    
    @Override
    public final boolean isEmpty() {
        // The header counts as an item, so a list showing only the header is not empty.
        return getItemCount() <= 0;
    }
    
    /**
     * Example: with the header shown and offset 2, adapter position 3 maps to 3 - 1 + 2 = 4. The
     * header slot with offset 0 maps to -1, which callers skip.
     */
    final int toDataPosition(int position) {
        if (showHeader && !headerHidden) {
            position--;
        }
        return position + positionOffset;
    }
    
    @Override
    public final long getItemId(int position) {
        // The header slot here depends only on showHeader. Row ids are the hash of the
        // notification id's decimal string, and the header id is the hash of its key from
        // NotificationUtils.
        if (!showHeader) {
            notificationManager.moveToPosition(position + positionOffset);
            return String.valueOf(notificationManager.getNotificationId()).hashCode();
        } else if (position == 0) {
            return NotificationUtils.getHeaderKey(activity).hashCode();
        } else {
            notificationManager.moveToPosition(position + positionOffset - 1);
            return String.valueOf(notificationManager.getNotificationId()).hashCode();
        }
    }
    
    @Override
    public final int getItemCount() {
        // Without a manager, only the header can be counted. Example: 10 rows, offset 3 and header
        // shown give 10 - 3 + 1 = 8.
        if (notificationManager == null) {
            return showHeader ? 1 : 0;
        } else if (showHeader) {
            return notificationManager.getCount() - positionOffset + 1;
        } else {
            return notificationManager.getCount() - positionOffset;
        }
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both view types; onBindViewHolder turns its sections on or off.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e2, parent, false);
        return new ListViewHolder(view);
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListViewHolder listViewHolder = (ListViewHolder) holder;
        if (getItemViewType(position) == 1) {
            listViewHolder.headerContainer.setVisibility(View.VISIBLE);
            ((GlideRequestManager) Glide.with(activity))
                .load(R.drawable.ea)
                .into(listViewHolder.icon);
            ((GlideRequestManager) Glide.with(activity))
                .load(R.drawable.l1)
                .into(listViewHolder.secondaryIcon);
            // The header title may wrap while notification titles stay on one line; this is set on
            // every bind because holders are reused across types.
            listViewHolder.title.setSingleLine(false);
            listViewHolder.title.setText(activity.getString(R.string.gb));
            listViewHolder.description.setVisibility(View.GONE);
            listViewHolder.time.setText(FormatUtils.formatRelativeTimeWithClock(activity, System.currentTimeMillis()));
        } else {
            int dataPosition = toDataPosition(position);
            // Moves the shared cursor before reading the detail; any other read in between would
            // change which row is shown.
            notificationManager.moveToPosition(dataPosition);
            NotificationDetail detail = notificationManager.getNotificationDetail();
            listViewHolder.secondaryIcon.setVisibility(View.GONE);
            listViewHolder.title.setSingleLine(true);
            ((GlideRequestManager) Glide.with(activity)).load(detail).into(listViewHolder.icon);
            listViewHolder.title.setText(detail.title);
            // Null or empty content hides the description line entirely.
            if (!TextUtils.isEmpty(detail.content)) {
                listViewHolder.description.setVisibility(View.VISIBLE);
                listViewHolder.description.setText(detail.content);
            } else {
                listViewHolder.description.setVisibility(View.GONE);
            }
            listViewHolder.time.setText(FormatUtils.formatRelativeTimeWithClock(activity, detail.time));
        }
        // Show footer if there are at least 2 items
        if (getItemCount() <= 1) {
            // INVISIBLE keeps the footer's space in the layout, unlike GONE.
            listViewHolder.footer.setVisibility(View.INVISIBLE);
        } else {
            listViewHolder.footer.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ListViewHolder listViewHolder = (ListViewHolder) holder;
        // Glide.with throws for a destroyed Activity, so image cleanup is skipped once the
        // activity is finishing or destroyed.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        ((GlideRequestManager) Glide.with(activity)).clear(listViewHolder.icon);
        // The secondary icon is cleared only while the header container is not GONE.
        if (listViewHolder.headerContainer.getVisibility() != View.GONE)
            ((GlideRequestManager) Glide.with(activity)).clear(listViewHolder.secondaryIcon);
    }
    
    @Override
    public final void onItemSwiped(int position) {
        if (listener == null) {
            return;
        }
        // A swipe on the header is reported the same way as a tap on it.
        if (getItemViewType(position) == 1) {
            // Header
            listener.onHeaderClick();
        } else {
            int dataPosition = toDataPosition(position);
            // Negative data positions are dropped.
            if (dataPosition >= 0) {
                notificationManager.moveToPosition(dataPosition);
                // Passes the notification id, not the position, to onItemClick.
                listener.onItemClick(notificationManager.getNotificationId());
            }
        }
    }
    
    /**
     * Holds the views of the shared row layout; onBindViewHolder shows or hides the header-only
     * parts.
     */
    final class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        TextView description;
        ImageView secondaryIcon;
        TextView time;
        View footer;
        FrameLayout headerContainer;
        
        ListViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.h6);
            title = (TextView) itemView.findViewById(R.id.vb);
            description = (TextView) itemView.findViewById(R.id.t8);
            time = (TextView) itemView.findViewById(R.id.v_);
            secondaryIcon = (ImageView) itemView.findViewById(R.id.i7);
            footer = itemView.findViewById(R.id.w0);
            headerContainer = (FrameLayout) itemView.findViewById(R.id.wm);
            
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View view) {
            NotificationListAdapter adapter = NotificationListAdapter.this;
            int position = getAdapterPosition();
            // A NO_POSITION (-1) or out-of-range position from a changing list is dropped. A
            // header tap reports onHeaderClick.
            if (adapter.listener != null && position >= 0 && position < adapter.getItemCount()) {
                if (adapter.getItemViewType(position) == 1) {
                    adapter.listener.onHeaderClick();
                    return;
                }
                // After moving the cursor to the mapped data position, reports both the
                // notification id and its key.
                position = adapter.toDataPosition(position);
                if (position >= 0) {
                    adapter.notificationManager.moveToPosition(position);
                    adapter.listener.onItemClickWithKey(adapter.notificationManager.getNotificationId(),adapter.notificationManager.getKey());
                }
            }
        }
    }
}
