package com.alsato.boost.cpucooler.business;

import com.welvelix.common.ThLogger;

/**
 * Runs on its own thread for the life of the process and posts the CPU temperature every few
 * seconds.
 */
public final class CpuCoolerWorker implements Runnable {

    private static final ThLogger logger = ThLogger.create(CpuCoolerWorker.class.getSimpleName());

    private static final long UPDATE_INTERVAL = 10000L;

    private final CpuCoolerController cpuCoolerController;

    public CpuCoolerWorker(CpuCoolerController cpuCoolerController) {
        this.cpuCoolerController = cpuCoolerController;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            cpuCoolerController.requestTemperatureUpdate();
            try {
                Thread.sleep(UPDATE_INTERVAL);
            } catch (InterruptedException e) {
                logger.logDebug("Temperature worker interrupted");
                return;
            }
        }
    }
}
