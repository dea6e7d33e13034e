/*
 * Fills a progress view with the current memory info, the low-usage color scheme and the battery
 * percentage when the view attaches. It then subscribes to the default EventBus so later
 * memory-usage events replace the shown clean result. Color and memory events arrive on the main
 * thread and are dropped while no view is attached. The subscription lasts until the view
 * detaches.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.chargemonitor.business.BatteryHelper;
import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.main.ui.contract.ProgressContract;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EntryPresenter extends BaseMvpPresenter<ProgressContract.ProgressView> implements
        ProgressContract.ProgressPresenter {

    private static final ThLogger logger = ThLogger.forClass(EntryPresenter.class);

    @Override
    public final void onViewAttached() {
        ProgressContract.ProgressView progressView = view;
        if (progressView == null) {
            return;
        }

        // Memory info may be null before any reading exists; in that case the view keeps its
        // current clean result until a MemoryUsageEvent arrives.
        MemoryInfo memoryInfo = PhoneBoostManager.getInstance(progressView.getContext()).memoryBoostManager.getMemoryInfo();
        if (memoryInfo != null) {
            logger.logDebug("MemoryUsage, " + memoryInfo);
            progressView.showCleanResult(memoryInfo);
        }

        // The returned instance is not kept; the color scheme is read through the static
        // getLowColors call below.
        MemoryUsageColors.getInstance();
        MemoryUsageColors.ColorScheme colorScheme = MemoryUsageColors.getLowColors();
        if (colorScheme != null) {
            progressView.showAppInfo(colorScheme);
        }

        // The battery percentage is read once per attach and is not refreshed by any event handled
        // here.
        int percent = BatteryHelper.getBatteryPercent(progressView.getContext());
        progressView.showProgress(percent);

        // Guards against the exception greenrobot EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onViewDetached() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemoryUsageUpdateEvent(MemoryUsageEvent event) {
        ProgressContract.ProgressView progressView = view;
        if (progressView == null) {
            return;
        }

        MemoryInfo memoryInfo = event.memoryInfo;
        // Each event carries its own memory snapshot, which replaces whatever was shown on attach.
        progressView.showCleanResult(memoryInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryUsageColors.ColorUpdateEvent event) {
        ProgressContract.ProgressView progressView = view;
        if (progressView == null) {
            return;
        }
    }
}
