/*
 * Runs a two-pass traffic scan of the apps for the network analysis screen. refresh() shows the
 * loading state, raises refreshGeneration and starts a worker thread. The thread takes a first
 * snapshot with a NetworkSpeedController, sleeps SAMPLE_INTERVAL, then samples again and collects
 * the apps that had traffic. Both passes go through deliver(), which posts to the main looper. A
 * pass is shown only if the view is still attached and neither a newer refresh nor onDropView has
 * raised the generation since.
 */
package com.alsato.boost.networkanalysis.ui.presenter;

import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.networkanalysis.NetworkNameManager;
import com.alsato.boost.networkanalysis.helper.NetworkSpeedController;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisMainContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import java.util.HashSet;
import java.util.Set;

/**
 * Takes a traffic snapshot of the apps, lists them, then samples again after two seconds and
 * shows the traffic with the speeds, preselecting the apps that used the network.
 */
public class NetworkAnalysisMainPresenter extends BaseMvpPresenter<NetworkAnalysisMainContract.View> implements NetworkAnalysisMainContract.Presenter {
    private static final ThLogger LOG = ThLogger.forClass(NetworkAnalysisMainPresenter.class);

    static final long SAMPLE_INTERVAL = 2000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised by every refresh, so the results of an earlier one are dropped.
     */
    private volatile int refreshGeneration;

    @Override
    public final void refresh() {
        NetworkAnalysisMainContract.View view = this.view;
        if (view == null) {
            return;
        }
        view.showLoadingState();
        // The captured generation is compared in the worker and in deliver. For example, a second
        // refresh makes it 2, so a thread still holding 1 stops before sampling and anything it
        // already posted is dropped.
        final int generation = ++refreshGeneration;
        // Each refresh gets its own controller, so the start and sample calls of one refresh never
        // share a controller with another refresh.
        final NetworkSpeedController controller = new NetworkSpeedController(
                NetworkNameManager.getInstance(view.getActivityContext()).helper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NetworkQuery first = controller.start();
                // First pass: shown without speeds and with an empty selection, because no traffic
                // has been measured yet.
                deliver(generation, false, first, new HashSet<AppTrafficInfo>());
                try {
                    // An interrupt only logs and falls through, so sampling then happens early.
                    Thread.sleep(SAMPLE_INTERVAL);
                } catch (InterruptedException e) {
                    LOG.logThrowable(e);
                }
                // Skips the second sample when a newer refresh started or the view was dropped
                // during the wait.
                if (generation != refreshGeneration) {
                    return;
                }
                NetworkQuery sampled = controller.sample();
                Set<AppTrafficInfo> used = new HashSet<>();
                for (AppTrafficInfo app : sampled.apps) {
                    // An app counts as used when its flag is set or it moved any bytes in either
                    // direction. For example, txDelta 0 and rxDelta 512 selects it.
                    if (app.networkUsed || app.txDelta + app.rxDelta > 0) {
                        used.add(app);
                    }
                }
                deliver(generation, true, sampled, used);
            }
        }).start();
    }

    private void deliver(final int generation, final boolean showSpeed, final NetworkQuery query, final Set<AppTrafficInfo> selected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkAnalysisMainContract.View view = NetworkAnalysisMainPresenter.this.view;
                // Checked on the main thread when the runnable runs, not when it was posted, so a
                // result queued before the view dropped or before a newer refresh started is
                // discarded.
                if (view == null || generation != refreshGeneration) {
                    return;
                }
                // Only the first pass of a refresh calls resetAdapterIfPending; the sampled pass
                // goes straight to showScanResult.
                if (!showSpeed) {
                    view.resetAdapterIfPending();
                }
                view.showScanResult(showSpeed, query, selected);
            }
        });
    }

    @Override
    public void onDropView() {
        // Results of a running refresh are dropped.
        refreshGeneration++;
        super.onDropView();
    }
}
