/*
 * Checks ThLogger's level filter by reading what Robolectric's ShadowLog captured. Only lines
 * carrying the "[Test] " prefix, which a logger created with tag "Test" writes, are kept, so
 * output from other loggers does not count. Each test sets the shared level itself, and the @After
 * step turns every log off again so that no level carries into the next test.
 */
package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Runs on the logger as the program's start configures it (its tag, the log file and logcat). */
@RunWith(RobolectricTestRunner.class)
public class ThLoggerTest {

    @After
    public void resetLevel() {
        ThLogger.disableAllLogs();
    }

    private static List<String> loggedByTest() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("[Test] ")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void writesOnlyMessagesAtOrAboveTheLevel() {
        ThLogger logger = ThLogger.create("Test");
        // With level 3 the debug call is dropped while info and error pass, which is why exactly
        // two lines are expected, in call order.
        ThLogger.setLogLevel(3);

        logger.logDebug("hidden");
        logger.logInfo("shown");
        logger.logError("failed");

        List<String> logs = loggedByTest();
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).contains("[Test] shown"));
        assertTrue(logs.get(1).contains("[Test] failed"));
    }

    @Test
    public void writesNothingWhenAllLogsAreDisabled() {
        ThLogger.disableAllLogs();

        ThLogger.create("Test").logError("failed");

        assertTrue(loggedByTest().isEmpty());
    }
}
