/*
 * Shows a searchable list of NotificationItem entries by app name, each row with a toggle. Callers
 * fill allItems. Running the Filter builds a case-insensitive name-match list that replaces
 * filteredItems and refreshes the view, and every bind, id and count reads filteredItems. In
 * selection mode each toggle mirrors its item's status and taps on it go to OnItemToggleListener.
 * Outside selection mode toggles are shown off and their taps are ignored.
 */
package com.alsato.boost.notificationclean.ui.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.notificationclean.model.NotificationItem;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import java.util.ArrayList;
import java.util.List;

public final class NotificationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Called only in selection mode, with the tapped item from filteredItems.
     */
    public OnItemToggleListener listener;
    private boolean selectionMode = false;
    /**
     * Full source set by callers; the filter only reads it.
     */
    public List<NotificationItem> allItems;
    /**
     * Visible rows; getItemCount treats null as empty. An empty query makes this the same list
     * instance as allItems.
     */
    public List<NotificationItem> filteredItems;
    private Activity activity;
    
    public interface OnItemToggleListener {
        void onItemToggle(NotificationSearchAdapter adapter, NotificationItem item);
    }
    
    public NotificationSearchAdapter(Activity activity) {
        this.activity = activity;
        // Ids come from the package name hash, so rows keep their identity as filtering reshapes
        // the list.
        setHasStableIds(true);
    }
    
    public final void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        // Rebinds all rows because each toggle's displayed state depends on this flag.
        notifyDataSetChanged();
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e4, parent, false);
        return new SearchViewHolder(view);
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        NotificationItem item = filteredItems.get(position);
        ((GlideRequestManager) Glide.with(activity)).load(item).into(viewHolder.icon);
        viewHolder.title.setText(item.appName);
        if (selectionMode) {
            // Status 1 shows the toggle on; any other status shows it off.
            if (item.status == 1) {
                viewHolder.toggleButton.setToggleOn(false);
            } else {
                viewHolder.toggleButton.setToggleOff(false);
            }
        } else {
            // Outside selection mode every toggle is shown off, whatever the status.
            viewHolder.toggleButton.setToggleOff(false);
        }
    }
    
    @Override
    public final long getItemId(int position) {
        NotificationItem item = filteredItems.get(position);
        return item.packageName.hashCode();
    }
    
    @Override
    public final int getItemCount() {
        if (filteredItems == null) {
            return 0;
        } else {
            return filteredItems.size();
        }
    }
    
    @Override
    public final Filter getFilter() {
        return filter;
    }
    
    final class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        ThinkToggleButton toggleButton;
        
        SearchViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.h6);
            title = (TextView) itemView.findViewById(R.id.sn);
            toggleButton = (ThinkToggleButton) itemView.findViewById(R.id.pn);
            toggleButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View view) {
            // Toggle taps report items; taps elsewhere on the row only show the package name when
            // debug is enabled.
            if (view.getId() == R.id.pn) {
                NotificationSearchAdapter adapter = NotificationSearchAdapter.this;
                int position = getAdapterPosition();
                if (adapter.listener == null || !adapter.selectionMode) {
                    return;
                }
                // Drops NO_POSITION and positions beyond a list that has just shrunk.
                if (position >= 0 && position < adapter.getItemCount()) {
                    adapter.listener.onItemToggle(adapter, adapter.filteredItems.get(position));
                }
            } else if (AppSettings.isDebugEnabled(activity)) {
                Toast.makeText(activity, filteredItems.get(getAdapterPosition()).packageName, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * android.widget.Filter runs performFiltering on a worker thread and publishResults on the
     * main thread.
     */
    private final Filter filter = new Filter() {
        
        @Override
        protected final FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (allItems != null && !allItems.isEmpty()) {
                // An empty query returns allItems itself, not a copy.
                if (TextUtils.isEmpty(charSequence)) {
                    results.values = allItems;
                    results.count = allItems.size();
                } else {
                    List<NotificationItem> filteredItems = new ArrayList<>();
                    for (NotificationItem item : allItems) {
                        String title = item.appName;
                        // Items with an empty name never match. Example: query "MA" lowercases to
                        // "ma", which matches the name "Gmail".
                        if (!TextUtils.isEmpty(title) && title.toLowerCase()
                            .contains(charSequence.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
            } else {
                // An absent or empty source gives count 0, which publishResults turns into a fresh
                // empty list.
                results.values = null;
                results.count = 0;
            }
            return results;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Any zero count, including a query with no matches, yields a new empty list rather
            // than null.
            List<NotificationItem> items = (filterResults.count <= 0) ? new ArrayList<NotificationItem>()
                : (List<NotificationItem>) filterResults.values;
            filteredItems = items;
            notifyDataSetChanged();
        }
    };
 }
