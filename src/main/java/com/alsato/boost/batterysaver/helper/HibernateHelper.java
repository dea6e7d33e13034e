/*
 * A static helper that asks ActivityManager to kill one package's background processes, and does
 * nothing when that service is unavailable.
 */
package com.alsato.boost.batterysaver.helper;

import android.app.ActivityManager;
import android.content.Context;

import com.welvelix.common.ThLogger;

/**
 * Stops the background processes of an app.
 */
public final class HibernateHelper {
    private static final ThLogger logger = ThLogger.forClass(HibernateHelper.class);

    private HibernateHelper() {
    }

    public static void hibernate(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        logger.logDebug("Hibernate " + packageName);
        // The platform requires the KILL_BACKGROUND_PROCESSES permission for this call and leaves
        // foreground processes running.
        activityManager.killBackgroundProcesses(packageName);
    }
}
