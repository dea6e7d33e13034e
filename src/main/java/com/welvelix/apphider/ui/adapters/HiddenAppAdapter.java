/*
 * Backs the hidden-apps RecyclerView: each row shows an app's Glide-loaded icon and its label, and
 * row clicks go to an optional OnItemClickListener with the position and entry. The list and the
 * loading flag are set from outside. setAppEntries only swaps the reference, so the caller must
 * notify the adapter afterwards. While loading is true, isEmpty reports false, so an empty check
 * made before data arrives does not report empty.
 */
package com.welvelix.apphider.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.welvelix.apphider.R;
import com.welvelix.apphider.model.HiddenApp;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

public final class HiddenAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ThinkRecyclerView.EmptyCheckable {

    public List<HiddenApp> apps;
    private Activity activity;
    public boolean loading = true;

    public interface OnItemClickListener {
        void onItemClick(int position, HiddenApp hiddenApp);
    }

    public OnItemClickListener itemClickListener;

    public HiddenAppAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids come from getItemId, which uses HiddenApp.hashCode of package plus activity,
        // so an entry keeps its id when the list is replaced.
        setHasStableIds(true);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setAppEntries(List<HiddenApp> apps) {
        this.apps = apps;
    }

    @Override
    public boolean isEmpty() {
        // For example, still loading with zero items gives false, while loaded with zero items
        // gives true.
        return !loading && getItemCount() <= 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dp, viewGroup, false);
        return new HiddenAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HiddenAppViewHolder holder = (HiddenAppViewHolder) viewHolder;

        HiddenApp item = apps.get(i);
        ((GlideRequestManager) Glide.with(activity)).loadObject(item)
                .into(holder.iconView);

        holder.labelView.setText(item.getLabel(activity));
    }

    @Override
    public int getItemCount() {
        if (apps == null) {
            return 0;
        }

        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return apps.get(position).hashCode();
    }

    final class HiddenAppViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView iconView;
        TextView labelView;

        HiddenAppViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.i2);
            labelView = (TextView) view.findViewById(R.id.u_);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) during layout changes; onClick below
            // drops such positions.
            int position = getAdapterPosition();
            HiddenAppAdapter.this.onClick(position);
        }
    }

    private void onClick(int pos) {
        // Positions outside the current list, including -1, are ignored, and with no listener set
        // a click does nothing.
        if (pos < 0 || pos >= getItemCount()) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(pos, apps.get(pos));
        }
    }
}
