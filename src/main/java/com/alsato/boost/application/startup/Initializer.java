package com.alsato.boost.application.startup;

import android.app.Application;

/**
 * One start-up module of the app. MainApplication calls every module in turn at each phase; a
 * module overrides the phases it takes part in.
 */
public abstract class Initializer {

    /**
     * Every start of the main process.
     */
    public void onAppCreate(Application application) {
    }

    /**
     * The first start after a fresh install.
     */
    public void onAppStart(Application application) {
        onFreshInstall(application);
    }

    public void onFreshInstall(Application application) {
    }

    /**
     * The first start after an upgrade from an older version.
     */
    public void onUpgrade(Application application, int oldVersionCode) {
    }

    /**
     * The remote config can be read.
     */
    public void onRemoteConfigReady(Application application) {
    }

    /**
     * The remote config changed.
     */
    public void onGtmRefreshed(Application application) {
    }
}
