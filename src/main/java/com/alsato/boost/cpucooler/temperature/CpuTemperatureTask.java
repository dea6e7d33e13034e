/*
 * Runs one cool-down through the background hook and reports to an optional listener.
 * onCoolingStarted fires before the work, then onTemperatureChanged fires with the Float that
 * coolDown returned.
 */
package com.alsato.boost.cpucooler.temperature;

import android.content.Context;

import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.welvelix.common.task.BaseAsyncTask;

public final class CpuTemperatureTask extends BaseAsyncTask {

    public interface CpuTemperatureListener {
        void onCoolingStarted();

        void onTemperatureChanged(float temp);
    }

    /**
     * Public, and set by the caller before execution. If it is null, both callbacks do nothing.
     */
    public CpuTemperatureListener listener;

    private CpuCoolerManager sensor;

    public CpuTemperatureTask(Context context) {
        sensor = CpuCoolerManager.getInstance(context);
    }

    @Override
    public final void onPostRun(Object result) {
        // The Object passed here is the value that runInBackground returned.
        Float temp = (Float) result;
        if (listener != null) {
            listener.onTemperatureChanged(temp.floatValue());
        }
    }

    @Override
    public final void onPreRun() {
        if (listener != null) {
            listener.onCoolingStarted();
        }
    }

    @Override
    public final Object runInBackground() {
        // Whatever coolDown returns becomes the result handed to onPostRun.
        return sensor.cpuCoolerController.coolDown();
    }
}
