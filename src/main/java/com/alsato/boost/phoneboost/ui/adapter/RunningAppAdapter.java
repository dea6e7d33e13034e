/*
 * Shows running apps as checkable rows and keeps the chosen ones in a set. Each row binds an icon
 * loaded through Glide from the app object, the label, a process count and the memory size, with
 * the checkbox reflecting set membership. The ToggleableAdapter hooks change the set:
 * isRefreshNeeded selects every listed app and isItemChanged flips one. Since RunningApp equality
 * is by package name, the set holds at most one entry per package. Stable ids come from the
 * package name hash.
 */
package com.alsato.boost.phoneboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.common.ui.adapter.ToggleableAdapter;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RunningAppAdapter extends ToggleableAdapter<RecyclerView.ViewHolder> {

    private Activity activity;

    public List<RunningApp> apps;
    /**
     * Created in the constructor, so it is never null; callers clear and read it directly.
     */
    public Set<RunningApp> selectedApps;

    public OnItemClickListener itemClickListener;

    public RunningAppAdapter(Activity activity) {
        this.activity = activity;
        this.selectedApps = new HashSet<>();

        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.e_, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final boolean isRefreshNeeded() {
        // Null or empty list returns false and leaves the selection untouched.
        if (apps == null || apps.isEmpty()) {
            return false;
        }

        // Selects every listed app; three apps with one already selected still give a set of
        // three.
        selectedApps.addAll(apps);
        return true;
    }

    @Override
    public final boolean isItemChanged(int position) {
        if (apps == null || apps.isEmpty()) {
            return false;
        }

        // Position must be a valid index into apps.
        RunningApp app = apps.get(position);
        // Flips membership: a selected app is removed, an unselected one is added.
        if (selectedApps.contains(app)) {
            selectedApps.remove(app);
        } else {
            selectedApps.add(app);
        }
        return true;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RunningApp app = apps.get(position);
        AppViewHolder holder_ = (AppViewHolder) holder;
        ((GlideRequestManager) Glide.with(activity))
            .loadObject(app)
            .into(holder_.iconView);
        holder_.nameView.setText(app.label);
        // processIds must be non-null here. The count is passed twice: once to pick the plural
        // form, once as the format argument, so 1 process uses the singular form.
        int size = app.processIds.length;
        holder_.countView.setText(activity.getResources().getQuantityString(R.plurals.c, size, size));
        holder_.sizeView.setText(SizeFormatter.formatSize(app.memorySize));
        // Set from membership on every bind, so recycled rows never keep another app's checked
        // state.
        holder_.checkBox.setChecked(selectedApps.contains(app));
    }

    @Override
    public final int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public final long getItemId(int position) {
        // Package name hash widened to long, matching the hashCode used for equality in the set.
        return apps.get(position).packageName.hashCode();
    }



    /**
     * Counts only apps in the current list that are also selected; for listed apps of 100 MB and
     * 50 MB with only the first selected, the result is 100 MB.
     */
    public final long getSelectedTotalSize() {
        if (apps == null) {
            return 0;
        }

        long totalSize = 0;
        for (RunningApp app : apps) {
            if (selectedApps.contains(app)) {
                totalSize += app.memorySize;
            }
        }
        return totalSize;
    }

    public interface OnItemClickListener {
        void onItemClicked(RunningAppAdapter adapter, int position, RunningApp app);
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;
        TextView countView;
        TextView sizeView;
        CheckBox checkBox;


        AppViewHolder(View root) {
            super(root);

            iconView = (ImageView) root.findViewById(R.id.h6);
            nameView = (TextView) root.findViewById(R.id.sn);
            countView = (TextView) root.findViewById(R.id.ul);
            sizeView = (TextView) root.findViewById(R.id.v2);
            checkBox = (CheckBox) root.findViewById(R.id.cx);
            root.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition can be -1 while a layout is pending; the range check skips the
            // click then.
            int position = getAdapterPosition();
            if (itemClickListener != null && position >= 0 && position <
                getItemCount()) {
                itemClickListener.onItemClicked(RunningAppAdapter.this, position, apps.get(position));
            }
        }
    }
}
