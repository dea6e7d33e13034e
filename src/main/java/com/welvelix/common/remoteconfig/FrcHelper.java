package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;
import com.welvelix.common.config.ConfigManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Start-up of the remote config. No remote config service is contacted here, so no value is
 * fetched: the activated values are empty and every read returns the program's own default.
 * init hands the activated values to {@link ConfigManager}, then tells the callback the config is
 * ready.
 */
public final class FrcHelper {
    private static final ThLogger logger = ThLogger.create(FrcHelper.class.getSimpleName());

    private static boolean testEnabled;
    private static boolean testEnabledFallback;
    private static Map<String, String> activatedValues = Collections.emptyMap();

    private FrcHelper() {
    }

    public static void setTestEnabled(boolean enabled) {
        testEnabled = enabled;
    }

    public static void setTestEnabledFallback(boolean enabled) {
        testEnabledFallback = enabled;
    }

    /**
     * The values of the last fetch that were activated.
     */
    static Map<String, String> getActivatedValues() {
        return activatedValues;
    }

    public static void init(Callback callback) {
        logger.logDebug("Init remote config, test: " + testEnabled + ", test fallback: " + testEnabledFallback
                + ", activated values: " + activatedValues.size());
        ConfigManager.getInstance().setValues(new JSONObject(activatedValues));
        callback.onReady();
    }

    public interface Callback {
        /**
         * The config manager can be wired to the fetched values.
         */
        void onReady();

        /**
         * Newer values were activated after onReady.
         */
        void onRefresh();
    }
}
