/*
 * When created, runs getDrainApps on a plain background thread and posts the result to the main
 * thread through a Handler. An empty result opens the battery result page and closes this screen.
 * Otherwise the list is shown with all apps selected. The checkboxes add and remove apps in
 * selectedApps, which sets the button's count and whether it is enabled. The button hands a copy
 * of the selection to HibernateAppActivity and closes this screen.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.model.BatteryAppInfo;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Entry of the battery saver: scans the running apps that drain the battery and lists them, all
 * selected. The selected ones are handed to HibernateAppActivity; with nothing to stop, the
 * battery result opens instead.
 */
public class BatterySaverLandingActivity extends ExitOnStopActivity {
    private static final ThLogger logger = ThLogger.create(BatterySaverLandingActivity.class.getSimpleName());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BatteryAppInfo> drainApps = new ArrayList<>();
    /**
     * BatteryAppInfo equality is by package name, so the checkbox state and the list items match
     * by package.
     */
    private final HashSet<BatteryAppInfo> selectedApps = new HashSet<>();
    private TextView statusText;
    private View progressView;
    private Button hibernateButton;
    private DrainAppsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver_landing);

        statusText = findViewById(R.id.battery_saver_landing_status);
        progressView = findViewById(R.id.battery_saver_landing_progress);
        hibernateButton = findViewById(R.id.battery_saver_landing_hibernate);
        RecyclerView recyclerView = findViewById(R.id.battery_saver_landing_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DrainAppsAdapter();
        recyclerView.setAdapter(adapter);

        hibernateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is passed, so later changes to selectedApps cannot reach the hibernate
                // screen.
                HibernateAppActivity.startBatteryHibernate(BatterySaverLandingActivity.this, new HashSet<>(selectedApps));
                finish();
            }
        });

        // The scan queries ActivityManager and PackageManager for each running package, so it runs
        // off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BatteryAppInfo> apps = BatterySaverManager.getInstance(BatterySaverLandingActivity.this).getDrainApps();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been finished while the scan ran; its views are
                        // then left alone. The scan thread itself is not stopped.
                        if (!isFinishing()) {
                            showDrainApps(apps);
                        }
                    }
                });
            }
        }).start();
    }

    private void showDrainApps(List<BatteryAppInfo> apps) {
        logger.logDebug("Drain apps: " + apps.size());
        // Nothing to hibernate: the result page opens directly and no list is shown.
        if (apps.isEmpty()) {
            HibernateAppActivity.showBatteryResult(this);
            finish();
            return;
        }
        // Hides the progress indicator that was shown while the scan ran.
        progressView.setVisibility(View.GONE);
        drainApps.clear();
        drainApps.addAll(apps);
        selectedApps.clear();
        // Everything starts selected. Example: 4 apps found gives a button showing 4, enabled.
        selectedApps.addAll(apps);
        statusText.setText(getString(R.string.battery_saver_landing_found, apps.size()));
        adapter.notifyDataSetChanged();
        updateButton();
    }

    private void updateButton() {
        // Once a list is shown the button stays visible. With nothing selected it is disabled, so
        // hibernating needs at least one app.
        hibernateButton.setVisibility(View.VISIBLE);
        hibernateButton.setText(getString(R.string.battery_saver_hibernate, selectedApps.size()));
        hibernateButton.setEnabled(!selectedApps.isEmpty());
    }

    private final class DrainAppsAdapter extends RecyclerView.Adapter<DrainAppViewHolder> {
        @Override
        public DrainAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DrainAppViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.battery_saver_landing_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DrainAppViewHolder holder, int position) {
            BatteryAppInfo app = drainApps.get(position);
            holder.checkBox.setText(app.label);
            // The checked state is read from selectedApps on each bind, because recycled rows
            // would otherwise keep the state of the item they showed before.
            holder.checkBox.setChecked(selectedApps.contains(app));
            try {
                // The icon is loaded on the main thread at each bind; an app removed since the
                // scan shows no icon.
                holder.iconView.setImageDrawable(getPackageManager().getApplicationIcon(app.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                holder.iconView.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return drainApps.size();
        }
    }

    private final class DrainAppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final CheckBox checkBox;

        DrainAppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.battery_saver_item_icon);
            checkBox = itemView.findViewById(R.id.battery_saver_item_check);
            // Set once per holder. The clicked row is found through getAdapterPosition because the
            // holder is reused for other rows.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A negative position means the holder is no longer tied to a row, for example
                    // during a data change, so the click is ignored.
                    if (position < 0) {
                        return;
                    }
                    BatteryAppInfo app = drainApps.get(position);
                    // The checkbox has already toggled when onClick runs, so its new state says
                    // whether to add or remove the app.
                    if (checkBox.isChecked()) {
                        selectedApps.add(app);
                    } else {
                        selectedApps.remove(app);
                    }
                    // Refreshes the count on the button and disables it once the last app is
                    // unchecked.
                    updateButton();
                }
            });
        }
    }
}
