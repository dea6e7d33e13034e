package com.welvelix.common.state;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own state: available once it has an application context, enabled unless the app has
 * been disabled in the package manager.
 */
public class DefaultStateChecker extends StateChecker {
    private final Context context;

    public DefaultStateChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean isAvailable() {
        return context != null;
    }

    @Override
    public boolean isEnabled() {
        int setting = context.getPackageManager().getApplicationEnabledSetting(context.getPackageName());
        return setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }
}
