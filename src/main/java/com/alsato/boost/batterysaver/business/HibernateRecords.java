package com.alsato.boost.batterysaver.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.ThLogger;

/**
 * When each app was last hibernated by the battery saver. An app hibernated within the last five
 * minutes is not offered again.
 */
public class HibernateRecords {
    private static final ThLogger logger = ThLogger.forClass(HibernateRecords.class);
    private static final String PREFS_NAME = "hibernate_records";
    private static final long RECENT_WINDOW = 5 * 60 * 1000L;

    private final Context context;

    public HibernateRecords(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public final void hibernateApp(String packageName) {
        logger.logDebug("Record hibernated " + packageName);
        prefs().edit().putLong(packageName, System.currentTimeMillis()).apply();
    }

    /**
     * 0 when the app was never hibernated.
     */
    public final long getHibernateTime(String packageName) {
        return prefs().getLong(packageName, 0L);
    }

    public final boolean isRecentlyHibernated(String packageName) {
        long time = getHibernateTime(packageName);
        return time > 0 && System.currentTimeMillis() - time <= RECENT_WINDOW;
    }
}
