/*
 * Connects the cooler screen to the temperature sensor, the background cooling task and EventBus
 * temperature events. On attach it shows the current reading, or the unavailable state, and
 * subscribes to the bus. startCooling runs a CpuTemperatureTask whose callbacks are forwarded to
 * the view as the scan animation and then the cooling animation. Each callback rereads the view
 * field and returns early when it is null. onDestroy detaches the listener and cancels the task.
 */
package com.alsato.boost.cpucooler.ui.presenter;

import com.alsato.boost.cpucooler.business.CpuTemperatureSensor;
import com.alsato.boost.cpucooler.temperature.CpuTemperatureTask;
import com.alsato.boost.cpucooler.model.CpuTemperatureEvent;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.welvelix.common.AsyncTaskHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpuCoolerPresenter extends BaseMvpPresenter<CpuCoolerContract.CpuCoolerViewContract> implements CpuCoolerContract.CpuCoolerPresenterContract {

    private static final ThLogger logger = ThLogger.forClass(CpuCoolerPresenter.class);
    private CpuTemperatureTask coolingTask;
    /**
     * Reads the presenter's current view on every call instead of capturing one, so a detached
     * view is skipped.
     */
    private final CpuTemperatureTask.CpuTemperatureListener taskListener = new CpuTemperatureTask.CpuTemperatureListener() {
        @Override
        public final void onCoolingStarted() {
            CpuCoolerContract.CpuCoolerViewContract view = CpuCoolerPresenter.this.view;
            if (view == null) {
                return;
            }
            view.startScanAnimation();
        }

        @Override
        public final void onTemperatureChanged(float temp) {
            CpuCoolerContract.CpuCoolerViewContract view = CpuCoolerPresenter.this.view;
            if (view == null) {
                return;
            }
            view.animateCooling(temp);
        }
    };

    @Override
    public final void onDestroy() {
        if (coolingTask != null) {
            // The listener is cleared before cancelling, so a result that still reaches onPostRun
            // finds no listener and goes nowhere.
            coolingTask.listener = null;
            coolingTask.cancel(true);
            coolingTask = null;
        }
    }

    @Override
    public final void onViewAttached() {
        CpuCoolerContract.CpuCoolerViewContract v = view;
        if (v == null) {
            return;
        }
        CpuTemperatureSensor sensor = CpuTemperatureSensor.getInstance(v.getHostContext());
        if (sensor.isAvailable()) {
            float temp = sensor.getTemperature();
            logger.logDebug("Temperature, ".concat(String.valueOf(temp)));
            v.showTemperature(temp);
        } else {
            v.showSensorUnavailable();
        }
        // Checked first because EventBus.register throws for a subscriber that is already
        // registered, and the view can attach more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onViewDetached() {
        // Matches the register in onViewAttached, so events stop reaching the presenter while no
        // view is attached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void startCooling() {
        // Do nothing if sensor not available
        CpuCoolerContract.CpuCoolerViewContract v = view;
        if (v == null) {
            return;
        }
        CpuTemperatureSensor sensor = CpuTemperatureSensor.getInstance(v.getHostContext());
        // With no sensor, no task runs and the view gets no cooling callbacks. onViewAttached
        // shows the unavailable state instead.
        if (sensor.isAvailable()) {
            coolingTask = new CpuTemperatureTask(v.getHostContext());
            coolingTask.listener = taskListener;
            // Starts the task with no parameters. Its result comes back through
            // taskListener.onTemperatureChanged.
            AsyncTaskHelper.execute(coolingTask, new Void[0]);
        }
    }

    /**
     * MAIN delivers the event on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCpuTemperatureUpdateEvent(CpuTemperatureEvent event) {
        CpuCoolerContract.CpuCoolerViewContract view = this.view;
        if (view == null) {
            return;
        }
        view.showTemperature(event.temperature);
    }
}
