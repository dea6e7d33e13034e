/*
 * Binds each AppTrafficInfo row to a label, total bytes, an optional speed, a selection check box
 * and the app's icon. Selection lives in enabledItems and matches by package name through
 * AppTrafficInfo equality, so rows from a fresh list still match earlier selections. setItems,
 * setSelectedItems and toggle all change the selection and call notifyListener. A row tap goes
 * through the view holder to toggle at its adapter position.
 */
package com.alsato.boost.networkanalysis.ui.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.ui.adapter.ToggleableAdapter;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists apps with their traffic, and their speed once measured. Tapping a row selects or
 * deselects it; enabledItems holds the selected apps.
 */
public class NetworkAnalysisAdapter extends ToggleableAdapter<NetworkAnalysisAdapter.ItemViewHolder> {

    private final Activity activity;
    private List<AppTrafficInfo> items = new ArrayList<>();
    public final Set<AppTrafficInfo> enabledItems = new HashSet<>();
    public boolean showSpeed;

    public NetworkAnalysisAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list empties the adapter. Selected apps no longer listed are deselected.
     */
    public final void setItems(List<AppTrafficInfo> items) {
        // Copies the list, so later changes to the caller's list do not alter the rows.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<AppTrafficInfo>();
        // retainAll compares by package name: a selected app whose package is missing from the new
        // list drops out of enabledItems.
        enabledItems.retainAll(this.items);
        notifyListener();
    }

    public final void setSelectedItems(Set<AppTrafficInfo> selected) {
        enabledItems.clear();
        if (selected != null) {
            for (AppTrafficInfo app : selected) {
                // Only apps in the current list can be selected, so call setItems first; a null
                // set just clears the selection.
                if (items.contains(app)) {
                    enabledItems.add(app);
                }
            }
        }
        notifyListener();
    }

    public final boolean isShowSpeed() {
        return showSpeed;
    }

    @Override
    protected boolean isRefreshNeeded() {
        return true;
    }

    @Override
    protected boolean isItemChanged(int position) {
        return true;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.network_analysis_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        AppTrafficInfo app = items.get(position);
        // Falls back to the package name while no label is set.
        holder.labelView.setText(app.label != null ? app.label : app.packageName);
        holder.bytesView.setText(SizeFormatter.formatSize(app.txBytes + app.rxBytes));
        // The speed is the sum of the last sample's per-second deltas, e.g. 1,024 sent plus 3,072
        // received formats as 4,096 bytes per second.
        if (showSpeed) {
            holder.speedView.setVisibility(View.VISIBLE);
            holder.speedView.setText(SizeFormatter.formatSize(app.txDelta + app.rxDelta) + "/s");
        } else {
            holder.speedView.setVisibility(View.GONE);
        }
        holder.checkBox.setChecked(enabledItems.contains(app));
        // An app that is no longer installed has no icon, so the row's image is cleared rather
        // than left from a recycled row.
        try {
            holder.iconView.setImageDrawable(activity.getPackageManager().getApplicationIcon(app.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            holder.iconView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final void toggle(int position) {
        // getAdapterPosition can return NO_POSITION (-1) during layout changes; the range check
        // ignores that and any stale tap.
        if (position < 0 || position >= items.size()) {
            return;
        }
        AppTrafficInfo app = items.get(position);
        // remove returns false when the app was not selected, so one call either deselects the app
        // or adds it.
        if (!enabledItems.remove(app)) {
            enabledItems.add(app);
        }
        notifyItemChanged(position);
        notifyListener();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconView;
        final TextView labelView;
        final TextView bytesView;
        final TextView speedView;
        final CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.network_item_icon);
            labelView = itemView.findViewById(R.id.network_item_label);
            bytesView = itemView.findViewById(R.id.network_item_bytes);
            speedView = itemView.findViewById(R.id.network_item_speed);
            checkBox = itemView.findViewById(R.id.network_item_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, because a recycled holder moves between rows.
            toggle(getAdapterPosition());
        }
    }
}
