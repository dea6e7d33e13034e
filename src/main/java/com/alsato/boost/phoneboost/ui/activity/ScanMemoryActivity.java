/*
 * Scans running apps and lets the user pick which to clean. onCreate first asks the memory boost
 * manager whether a boost is needed and, if not, opens the clean screen in its nothing-to-clean
 * mode. If running apps cannot be scanned, it starts cleaning with a null app list. Otherwise it
 * builds the list, asks the presenter to scan on first creation, and takes results through
 * showScanResult and onScanFinished. Adapter selection changes set the clean button's label and
 * enabled state, and the button hands the selected set to the clean screen.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.ui.adapter.ToggleableAdapter;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.MemoryBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.adapter.RunningAppAdapter;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.ScanMemoryPresenter;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import java.util.List;

@RequiresPresenter(ScanMemoryPresenter.class)
public class ScanMemoryActivity extends ExitOnStopActivity<ScanMemoryContract.Presenter>
    implements ScanMemoryContract.View {

    private static final ThLogger logger = ThLogger.forClass(ScanMemoryActivity.class);

    private TextView sizeText;
    private TextView unitText;
    private TextView countText;
    private Button cleanButton;

    /**
     * Created only in the scan-capable branch of onCreate; stays null on the other paths.
     */
    RunningAppAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so no views are looked up on this path.
        if (!PhoneBoostManager.getInstance(this).memoryBoostManager.needsBoost()) {
            CleanMemoryActivity.startWithoutCleaning(this);
            finish();
            return;
        }

        PhoneBoostManager.getInstance(this);
        if (MemoryBoostManager.canScanRunningApps()) {
            setContentView(R.layout.bo);
            ((TitleBar) findViewById(R.id.rc))
                .getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.x0)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();
            sizeText = (TextView) findViewById(R.id.vb);
            unitText = (TextView) findViewById(R.id.v3);
            countText = (TextView) findViewById(R.id.sq);

            ThinkRecyclerView recyclerView = (ThinkRecyclerView) findViewById(R.id.nz);
            recyclerView.setHasFixedSize(true);
            // No item animator, so toggled rows redraw without a change animation.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new RunningAppAdapter(this);
            adapter.enable();
            // Both listeners are attached before the adapter goes to the RecyclerView.
            adapter.itemClickListener = itemClickListener;
            adapter.listener = selectionListener;
            recyclerView.setAdapter(adapter);

            cleanButton = (Button) findViewById(R.id.bn);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter's selectedApps set object itself, then closes this
                    // screen.
                    CleanMemoryActivity.startCleaning(ScanMemoryActivity.this, adapter.selectedApps);
                    ScanMemoryActivity.this.finish();
                }
            });

            // Only on first creation; after a recreation no new scan is requested here.
            if (savedInstanceState == null) {
                presenterDelegate.getPresenter().scanMemory();
            }
        } else {
            // Skips the layout entirely and goes straight to cleaning with no app list.
            CleanMemoryActivity.startCleaning(this, null);
            finish();
        }
    }

    @Override
    public final void showScanResult(long totalSize, List<RunningApp> runningAppList) {
        // The pair splits the size into number text and unit text for the two views.
        Pair<String, String> formatSize = FormatUtils.formatSize(totalSize);
        sizeText.setText(formatSize.first);
        unitText.setText(formatSize.second);

        // A null or empty list shows a count of 0.
        if (runningAppList == null || runningAppList.isEmpty()) {
            countText.setText("0");
        } else {
            countText.setText(String.valueOf(runningAppList.size()));
        }

        adapter.apps = runningAppList;
        // Clears the previous selection so entries from an earlier result do not linger before the
        // refresh.
        adapter.selectedApps.clear();
        adapter.refresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onScanFinished(long totalSize, List<RunningApp> runningAppList) {
        // Only onScanFinished reveals the clean button; showScanResult alone updates the figures
        // and list without it.
        showScanResult(totalSize, runningAppList);
        cleanButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final Context getContext() {
        return ScanMemoryActivity.this;
    }



    /* listeners */

    private final RunningAppAdapter.OnItemClickListener itemClickListener = new RunningAppAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(RunningAppAdapter adapter, int position, RunningApp app) {
            logger.logDebug("==> onItemClicked, packageName: " + app.packageName);
            // In debug mode the tapped package name is also shown as a toast.
            if (AppSettings.isDebugEnabled(ScanMemoryActivity.this)) {
                Toast.makeText(ScanMemoryActivity.this,
                    app.packageName,
                    Toast.LENGTH_SHORT).show();
            }
            adapter.updateItem(position);
        }
    };

    private final ToggleableAdapter.OnChangeListener selectionListener = new ToggleableAdapter.OnChangeListener() {
        @Override
        public void onChanged() {
            // Sum of memorySize over selected apps in the list; 0 (nothing selected or no list)
            // leaves the button disabled with the fallback label.
            if (adapter.getSelectedTotalSize() > 0) {
                cleanButton.setText(getString(R.string.bp, SizeFormatter.formatSize(adapter.getSelectedTotalSize())));
                cleanButton.setEnabled(true);
            } else {
                cleanButton.setText(R.string.bc);
                cleanButton.setEnabled(false);
            }
        }
    };
}
