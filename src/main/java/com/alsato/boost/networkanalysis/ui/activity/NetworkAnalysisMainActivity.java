/*
 * Shows the current network name, download and upload speeds, and a selectable list of apps filled
 * by the presenter. On each start, when usage access is available (always below API 23), it asks
 * the presenter to refresh and marks the list for a one-time reset. Otherwise it shows the
 * permission panel and the network name, and subscribes to EventBus speed events until onStop. The
 * presenter drives the screen through the contract methods for loading, reset, result and status.
 * Selection changes update the clean button. Tapping it first checks accessibility and
 * floating-window permission through two dialogs, then passes the selected apps to
 * HibernateAppActivity and finishes.
 */
package com.alsato.boost.networkanalysis.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.ui.adapter.ToggleableAdapter;
import com.alsato.boost.networkanalysis.NetworkNameManager;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;
import com.alsato.boost.networkanalysis.ui.adapter.NetworkAnalysisAdapter;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisMainContract;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.permissionguide.helper.PermissionGuideHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 流量监控功能主界面
 */
@RequiresPresenter(NetworkAnalysisMainPresenter.class)
public class NetworkAnalysisMainActivity extends ExitOnStopActivity<NetworkAnalysisMainContract.Presenter> implements View.OnClickListener, NetworkAnalysisMainContract.View {

    private static final ThLogger LOG = ThLogger.forClass(NetworkAnalysisMainActivity.class);

    private NetworkAnalysisAdapter adapter;
    private TextView statusText;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private View loadingView;
    private View permissionView;
    private Button cleanButton;

    /**
     * Set to true by onStart after a refresh is requested; resetAdapterIfPending clears the list
     * on its first call after that and sets the flag back, so later calls leave the list alone.
     */
    private boolean pendingAdapterReset = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd);

        TitleBar titleBar = findViewById(R.id.rc);
        List<TitleBar.ButtonItem> startButtons = new ArrayList<>();
        // The start-button list is empty, so the title bar shows only the title and a back button
        // that finishes the activity.
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.wu)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setButtonItems(startButtons)
                .apply();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.nq);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NetworkAnalysisAdapter(this);
        // The listener attached next keeps the clean button's label and enabled state in step with
        // the adapter's selection.
        adapter.enable();
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);

        statusText = (TextView) findViewById(R.id.ub);
        downloadSpeedText = (TextView) findViewById(R.id.vg);
        uploadSpeedText = (TextView) findViewById(R.id.te);
        // Shows zero speeds until a scan result or a speed event arrives.
        updateSpeedText(0, 0);

        loadingView = findViewById(R.id.ki);
        // The loading view stays visible until showScanResult hides it.
        loadingView.setVisibility(View.VISIBLE);

        permissionView = findViewById(R.id.we);
        permissionView.setVisibility(View.GONE);

        Button permissionButton = findViewById(R.id.bl);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the button does nothing, and onStart never shows the permission
                // panel on those versions.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionHelper.navigateToUsageAccessSettings(NetworkAnalysisMainActivity.this);
                }
            }
        });

        cleanButton = (Button) findViewById(R.id.cg);
        cleanButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start closes any permission guide and both grant dialogs, found by the same tags
        // onClick uses, for example when the user comes back from a settings screen.
        PermissionGuideHelper.dismissGuide(this);
        dismissDialogFragment("GrantAccessibilityDialogFragment");
        dismissDialogFragment("GrantFloatWindowDialogFragment");

        if (Build.VERSION.SDK_INT < 23 || PermissionHelper.isUsageGranted(this)) {
            presenterDelegate.getPresenter().refresh();
            // Set after the refresh request so that the next resetAdapterIfPending call clears the
            // old list.
            pendingAdapterReset = true;
        } else {
            permissionView.setVisibility(View.VISIBLE);
            // Without usage access no scan runs; the screen shows only the network name and live
            // speeds from EventBus.
            statusText.setText(NetworkNameManager.getInstance(this).getNetworkName());
            // EventBus throws when the same subscriber registers twice, and onStart can run many
            // times.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onStop() {
        // Matches the conditional registration in onStart; the check avoids unregistering a
        // subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public final void showLoadingState() {
        permissionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The clean button stays hidden during a scan, so no selection can be submitted until
        // results arrive.
        cleanButton.setVisibility(View.GONE);
        statusText.setText(getString(R.string.fo));
    }

    @Override
    public final void resetAdapterIfPending() {
        if (pendingAdapterReset) {
            pendingAdapterReset = false;
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void showScanResult(boolean showSpeed, NetworkQuery current, Set<AppTrafficInfo> previous) {
        List<AppTrafficInfo> infoList = current.apps;

        loadingView.setVisibility(View.GONE);
        cleanButton.setVisibility(View.VISIBLE);
        statusText.setText(NetworkNameManager.getInstance(this).getNetworkName());

        adapter.showSpeed = showSpeed;
        // Reads back the flag assigned just above.
        if (adapter.isShowSpeed()) {
            adapter.setItems(infoList);
            adapter.notifyDataSetChanged();
            adapter.setSelectedItems(previous);
        } else {
            adapter.setItems(infoList);
        }
        adapter.notifyDataSetChanged();

        // With showSpeed false both values are 0, so each label shows a zero size followed by
        // "/s"; negative totals are clamped to 0 by updateSpeedText.
        updateSpeedText(showSpeed ? current.totalDownload : 0,
                showSpeed ? current.totalUpload : 0);
    }

    @Override
    public final void showStatus(String status) {
        // In speed mode the network name set by showScanResult stays on screen, and presenter
        // status text is ignored.
        if (!adapter.isShowSpeed()) {
            statusText.setText(status);
        }
    }

    /**
     * Negative inputs are clamped first; for example, -5 becomes 0 before formatting, and the
     * formatted size gets "/s" appended.
     */
    private void updateSpeedText(long downloadSpeed, long uploadSpeed) {
        if (downloadSpeed < 0) {
            downloadSpeed = 0;
        }

        if (uploadSpeed < 0) {
            uploadSpeed = 0;
        }

        String downloadSpeedText = SizeFormatter.formatSize(downloadSpeed) + "/s";
        String uploadSpeedText = SizeFormatter.formatSize(uploadSpeed) + "/s";

        this.downloadSpeedText.setText(downloadSpeedText);
        this.uploadSpeedText.setText(uploadSpeedText);
    }

    // 监听 listener
    private final ToggleableAdapter.OnChangeListener adapterListener = new ToggleableAdapter.OnChangeListener() {
        @Override
        public final void onChanged() {
            // For example, 3 selected apps format the label with 3 and enable the button; 0
            // selected switches to another label and disables it.
            int count = adapter.enabledItems.size();
            if (count > 0) {
                cleanButton.setText(getString(R.string.c8, count));
                cleanButton.setEnabled(true);
            } else {
                cleanButton.setText(R.string.uj);
                cleanButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // It proceeds only when both the accessibility and floating-window checks pass; otherwise
        // it shows one of the two grant dialogs, under the same tags that onStart dismisses.
        if (!PermissionHelper.isAccessibilityGranted(this)) {
            if (!PermissionHelper.isAccessibilityGranted(this)) {
                GrantFloatWindowDialogFragment.newInstance()
                        .showSafely(this, "GrantFloatWindowDialogFragment");
            }
        } else if (!PermissionHelper.isFloatingWindowGranted(this)) {
            GrantAccessibilityDialogFragment.newInstance()
                    .showSafely(this, "GrantAccessibilityDialogFragment");
        } else {
            LOG.logDebug("goto HibernateAppActivity");
            // The adapter's enabled set itself is handed on; the analytics event gets its size as
            // a range string from AppHelper.formatCountRange.
            Set<AppTrafficInfo> selected = adapter.enabledItems;
            HibernateAppActivity.startNetworkHibernate(this, selected);
            CallbackRegistry.getInstance().dispatch("do_battery_saver", CallbackRegistry.Params.of(AppHelper.formatCountRange(selected.size())));
            // The screen closes after handing the selection to HibernateAppActivity.
            finish();
        }
    }

    /**
     * Delivered on the main thread so the text views can be updated directly; events arrive only
     * while registered, that is, when onStart found usage access missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(NetworkSpeedEvent event) {
        updateSpeedText(event.downloadSpeed, event.uploadSpeed);
    }

    /**
     * A custom-view dialog; the positive button asks PermissionHelper for accessibility permission
     * and closes it, the negative button only closes it.
     */
    public static final class GrantFloatWindowDialogFragment extends BaseDialogFragment<NetworkAnalysisMainActivity> {

        public static GrantFloatWindowDialogFragment newInstance() {
            return new GrantFloatWindowDialogFragment();
        }

        @Override
        public final Dialog createDialog() {
            Context context = getContext();
            View dialogView = View.inflate(context, R.layout.cr, null);

            ((ImageView) dialogView.findViewById(R.id.j8)).setImageResource(R.drawable.fd);
            dialogView.findViewById(R.id.h6).setVisibility(View.GONE);
            TextView contentTextView = ((TextView) dialogView.findViewById(R.id.t8));
            contentTextView.setText(R.string.i7);

            Button negativeButton = dialogView.findViewById(R.id.c3);
            negativeButton.setText(R.string.qd);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely(getActivity());
                }
            });

            Button positiveButton = dialogView.findViewById(R.id.c8);
            positiveButton.setText(R.string.vk);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionHelper.requestAccessibilityPermission(getActivity());
                    dismissSafely(getActivity());
                }
            });

            Builder builder = new Builder(context);
            // 8 is the value of View.GONE, so the builder's title is hidden and only the custom
            // view shows.
            builder.titleVisibility = 8;
            builder.customView = dialogView;
            return builder.create();
        }
    }

    public static final class GrantAccessibilityDialogFragment extends BaseDialogFragment<NetworkAnalysisMainActivity> {

        public static GrantAccessibilityDialogFragment newInstance() {
            GrantAccessibilityDialogFragment fragment = new GrantAccessibilityDialogFragment();
            // Not cancelable, so only its buttons close it; the negative-button flag goes to
            // BaseDialogFragment through the arguments bundle.
            fragment.setCancelable(false);

            Bundle args = new Bundle();
            args.putBoolean("show_negative_button", true);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onStart() {
            super.onStart();

            Context context = getContext();
            if (context != null) {
                Button negativeButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(context, R.color.g4));
            }
        }

        @Override
        public final Dialog createDialog() {
            Builder builder = new BaseDialogFragment.Builder(getContext())
                    .setTitle(R.string.ir);
            builder.messageResId = R.string.i6;
            builder.setPositiveButton(R.string.qt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getActivity can return null once the fragment is detached, so both button
                    // handlers check it before use.
                    NetworkAnalysisMainActivity activity = (NetworkAnalysisMainActivity) getActivity();
                    if (activity != null) {
                        PermissionHelper.requestFloatingWindowPermission(activity);
                    }
                }
            });
            builder.setNegativeButton(R.string.qd, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetworkAnalysisMainActivity activity = (NetworkAnalysisMainActivity) getActivity();
                    if (activity != null) {
                        dismissSafely(activity);
                    }
                }
            });
            return builder.create();
        }
    }

    @Override
    public final Context getActivityContext() {
        return this;
    }
}
