package com.alsato.boost.appmanager.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.appmanager.business.AppManager;
import com.alsato.boost.appmanager.model.AppInfo;
import com.alsato.boost.appmanager.model.AppSizeInfo;
import com.alsato.boost.appmanager.ui.view.AppListHost;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The apps of one page, in that page's order (by name, by size or by install date), filtered by
 * the search text. The check box of a row picks the app through the host's selection.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_SIZE = 1;
    public static final int SORT_BY_DATE = 2;

    /**
     * Tells whether a package is picked and changes that. select and deselect return whether
     * anything changed.
     */
    public interface SelectionCallback {
        boolean isSelected(String packageName);

        boolean deselect(String packageName);

        boolean select(String packageName);
    }

    public interface OnAppClickListener {
        void onAppClick(AppInfo appInfo);
    }

    public int sortType = SORT_BY_NAME;
    public AppListHost host;
    public OnAppClickListener listener;
    private List<AppInfo> allApps = new ArrayList<>();
    private List<AppInfo> shownApps = new ArrayList<>();
    private CharSequence filterText;

    public final void setApps(List<AppInfo> apps) {
        allApps = apps == null ? new ArrayList<AppInfo>() : new ArrayList<>(apps);
        sort(allApps);
        shownApps = filter(allApps, filterText);
        notifyDataSetChanged();
    }

    public final List<AppInfo> getShownApps() {
        return shownApps;
    }

    /**
     * Sorting by size uses the sizes known now; apps whose size is not known yet go last.
     */
    public final void sort(List<AppInfo> apps) {
        Comparator<AppInfo> comparator;
        if (sortType == SORT_BY_SIZE) {
            comparator = new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo app1, AppInfo app2) {
                    return Long.compare(sizeOf(app2), sizeOf(app1));
                }
            };
        } else if (sortType == SORT_BY_DATE) {
            comparator = new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo app1, AppInfo app2) {
                    return Long.compare(app2.date, app1.date);
                }
            };
        } else {
            comparator = new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo app1, AppInfo app2) {
                    return String.valueOf(app1.appName).compareToIgnoreCase(String.valueOf(app2.appName));
                }
            };
        }
        Collections.sort(apps, comparator);
    }

    private static long sizeOf(AppInfo app) {
        AppSizeInfo sizeInfo = AppManager.getInstance().getSizeInfo(app.packageName);
        return sizeInfo == null ? -1 : sizeInfo.size;
    }

    private static List<AppInfo> filter(List<AppInfo> apps, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>(apps);
        }
        String query = text.toString().toLowerCase();
        List<AppInfo> filtered = new ArrayList<>();
        for (AppInfo app : apps) {
            if ((app.appName != null && app.appName.toLowerCase().contains(query)) || app.packageName.toLowerCase().contains(query)) {
                filtered.add(app);
            }
        }
        return filtered;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                List<AppInfo> filtered = AppListAdapter.filter(allApps, text);
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                filterText = text;
                shownApps = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return shownApps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_manager, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = shownApps.get(position);
        Context context = holder.itemView.getContext();
        try {
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        holder.name.setText(app.appName);
        AppSizeInfo sizeInfo = AppManager.getInstance().getSizeInfo(app.packageName);
        if (sizeInfo != null) {
            holder.size.setText(SizeFormatter.formatSize(sizeInfo.size));
        } else if (host != null && host.isSelectAll()) {
            holder.size.setText(R.string.al);
        } else {
            holder.size.setText(R.string.ak);
        }
        holder.date.setText(DateFormat.getDateFormat(context).format(app.date));
        holder.checkBox.setChecked(host != null && host.getSelectionCallback().isSelected(app.packageName));
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final TextView date;
        final CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_manager_item_icon);
            name = itemView.findViewById(R.id.app_manager_item_name);
            size = itemView.findViewById(R.id.app_manager_item_size);
            date = itemView.findViewById(R.id.app_manager_item_date);
            checkBox = itemView.findViewById(R.id.app_manager_item_check);
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < 0 || position >= shownApps.size()) {
                return;
            }
            AppInfo app = shownApps.get(position);
            if (view == checkBox) {
                if (host == null) {
                    return;
                }
                SelectionCallback selection = host.getSelectionCallback();
                if (checkBox.isChecked()) {
                    selection.select(app.packageName);
                } else {
                    selection.deselect(app.packageName);
                }
                host.refreshOtherTabs();
            } else if (listener != null) {
                listener.onAppClick(app);
            }
        }
    }
}
