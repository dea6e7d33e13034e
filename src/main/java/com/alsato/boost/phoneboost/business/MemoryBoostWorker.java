package com.alsato.boost.phoneboost.business;

import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.welvelix.common.ThLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs on its own thread for the life of the process: reads the memory every few seconds and posts
 * it as a MemoryUsageEvent (the boost home's gauge and the app colours follow it).
 */
public final class MemoryBoostWorker implements Runnable {

    private static final ThLogger logger = ThLogger.create(MemoryBoostWorker.class.getSimpleName());

    private static final long UPDATE_INTERVAL = 3000L;

    private final MemoryBoostManager memoryBoostManager;

    public MemoryBoostWorker(MemoryBoostManager memoryBoostManager) {
        this.memoryBoostManager = memoryBoostManager;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            MemoryUsageEvent event = new MemoryUsageEvent(memoryBoostManager.getMemoryInfo());
            memoryBoostManager.ready = true;
            // While the RAM demo seek bar is shown, its values are posted instead.
            if (!memoryBoostManager.demoVisible) {
                EventBus.getDefault().post(event);
            }
            try {
                Thread.sleep(UPDATE_INTERVAL);
            } catch (InterruptedException e) {
                logger.logDebug("Memory worker interrupted");
                return;
            }
        }
    }
}
