package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThLoggerTest {

    @After
    public void resetLevel() {
        ThLogger.disableAllLogs();
    }

    @Test
    public void writesOnlyMessagesAtOrAboveTheLevel() {
        ThLogger.registerCommonAppender();
        ThLogger logger = ThLogger.create("Test");
        ThLogger.setLogLevel(3);

        logger.logDebug("hidden");
        logger.logInfo("shown");
        logger.logError("failed");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ThLog");
        assertEquals(2, logs.size());
        assertEquals("[Test] shown", logs.get(0).msg);
        assertEquals("[Test] failed", logs.get(1).msg);
    }

    @Test
    public void writesNothingWhenAllLogsAreDisabled() {
        ThLogger.registerCommonAppender();
        ThLogger.disableAllLogs();

        ThLogger.create("Test").logError("failed");

        assertTrue(ShadowLog.getLogsForTag("ThLog").isEmpty());
    }
}
