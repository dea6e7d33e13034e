/*
 * Lazily creates one process-wide instance that holds a CpuCoolerController, and offers a Celsius
 * to Fahrenheit conversion.
 */
package com.alsato.boost.cpucooler;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.cpucooler.business.CpuCoolerController;

/**
 * Entry to the CPU cooler.
 */
public final class CpuCoolerManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile CpuCoolerManager instance;

    public final CpuCoolerController cpuCoolerController;

    private CpuCoolerManager(Context context) {
        cpuCoolerController = new CpuCoolerController(context);
    }

    /**
     * Double-checked locking on the volatile field: only the first call's context is used, and
     * later contexts are ignored.
     */
    public static CpuCoolerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CpuCoolerManager.class) {
                if (instance == null) {
                    instance = new CpuCoolerManager(context);
                }
            }
        }
        return instance;
    }

    public static float celsiusToFahrenheit(float celsius) {
        // Example: 30 °C gives 30 × 9 / 5 + 32 = 86 °F.
        return celsius * 9.0F / 5.0F + 32.0F;
    }
}
