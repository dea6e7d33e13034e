package com.welvelix.common.ad.think;

/**
 * What the maker's own ad service needs to know about the app.
 */
public abstract class ThinkAdConfig {
    public abstract boolean useStagingServer();

    public abstract int getAppVersionCode();

    public abstract String getAppVersionName();

    public abstract String getAppName();

    public abstract String getRegion();

    public abstract boolean isInChina();
}
