package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;

import java.util.Map;

/**
 * The fetched values, for the user with the given random number (0..99, the user's fixed test
 * group).
 */
public class RemoteValueProvider {
    private static final ThLogger logger = ThLogger.create(RemoteValueProvider.class.getSimpleName());

    public final int userRandomNumber;
    public final Map<String, String> remoteConfig;

    public RemoteValueProvider(int userRandomNumber, Map<String, String> remoteConfig) {
        this.userRandomNumber = userRandomNumber;
        this.remoteConfig = remoteConfig;
    }

    public void refreshFromServer() {
        logger.logInfo("No remote config server in this build; the defaults stay in use");
    }
}
