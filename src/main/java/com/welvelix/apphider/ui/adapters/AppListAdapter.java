/*
 * Shows a RecyclerView of HiddenApp entries, each row with a label and an icon. The list is held
 * by reference and read on each bind; a null list shows no rows. Icons load through Glide with the
 * HiddenApp itself as the model, with the system default app icon as the placeholder.
 */
package com.welvelix.apphider.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.welvelix.apphider.R;
import com.welvelix.apphider.model.HiddenApp;

import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter {
    private List<HiddenApp> apps;
    private Context context;

    static final class AppListViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;

        AppListViewHolder(View v) {
            super(v);

            iconView = (ImageView) v.findViewById(R.id.is);
            labelView = (TextView) v.findViewById(R.id.ut);
        }
    }

    public AppListAdapter(Context context, List<HiddenApp> apps) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e8, parent, false);

        return new AppListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        AppListViewHolder holder = (AppListViewHolder) vh;

        HiddenApp app = apps.get(i);

        // getLabel loads and caches the label on first bind. For an uninstalled package it is
        // null, which leaves the text empty.
        holder.labelView.setText(app.getLabel(context));

        ((GlideRequestManager) Glide.with(context)).loadObject(app)
                .placeholder(ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon))
                .into(holder.iconView);
    }
}
