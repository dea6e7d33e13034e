package com.alsato.boost.chargemonitor.business;

import com.welvelix.common.ThLogger;

/**
 * Writes the charge monitor's events to the event log.
 */
public final class EventLogger {
    private static final ThLogger logger = ThLogger.forClass(EventLogger.class);

    private EventLogger() {
    }

    public static void track(String event) {
        logger.logInfo("Event: " + event);
    }
}
