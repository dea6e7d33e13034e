/*
 * Asks the CPU cooler controller for a fresh temperature reading whenever a view attaches, and
 * subscribes to the default EventBus for color-scheme and CPU-temperature events. Both handlers
 * run on the main thread and return early when no view is attached. Registration in onViewAttached
 * is paired with unregistration in onViewDetached.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.cpucooler.model.CpuTemperatureEvent;
import com.alsato.boost.main.ui.contract.DialogContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedPresenter extends BaseMvpPresenter<DialogContract.DialogView> implements
        DialogContract.DialogPresenter {

    private static final ThLogger logger = ThLogger.forClass(AdvancedPresenter.class);

    @Override
    public final void onViewAttached() {
        // The view is copied to a local once, so the null check and the later getContext call use
        // the same reference.
        DialogContract.DialogView dialogView = view;
        if (dialogView == null) {
            return;
        }

        MemoryUsageColors.getInstance();
        CpuCoolerManager.getInstance(dialogView.getContext()).cpuCoolerController.requestTemperatureUpdate();

        // Registering a subscriber that greenrobot EventBus already holds throws, so repeated
        // attaches must skip the second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onViewDetached() {
        // Stops event delivery while no view is attached; the next attach registers again.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryUsageColors.ColorUpdateEvent event) {
        DialogContract.DialogView dialogView = view;
        if (dialogView == null) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCpuTemperatureUpdateEvent(CpuTemperatureEvent event) {
        DialogContract.DialogView dialogView = view;
        if (dialogView == null) {
            return;
        }
    }
}
