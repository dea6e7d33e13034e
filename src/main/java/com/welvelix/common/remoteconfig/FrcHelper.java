package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;

/**
 * Start-up of the remote config. No remote config service is contacted here: the values in use
 * are the program's own defaults, so the config is ready as soon as init is called.
 */
public final class FrcHelper {
    private static final ThLogger logger = ThLogger.forClass(FrcHelper.class);

    private static boolean testEnabled;
    private static boolean testEnabledFallback;

    private FrcHelper() {
    }

    public static void setTestEnabled(boolean enabled) {
        testEnabled = enabled;
    }

    public static void setTestEnabledFallback(boolean enabled) {
        testEnabledFallback = enabled;
    }

    public static void init(Callback callback) {
        logger.logDebug("Init remote config, test: " + testEnabled + ", test fallback: " + testEnabledFallback);
        callback.onReady();
    }

    public interface Callback {
        /**
         * The config manager can be wired to the fetched values.
         */
        void onReady();

        /**
         * Newer values arrived after onReady.
         */
        void onRefresh();
    }
}
