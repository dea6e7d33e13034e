/*
 * A process-wide singleton that decides which packages the battery saver leaves alone. Whitelisted
 * are a null name, this app's own package, uids below the first application uid, and packages
 * flagged as system apps. A package the PackageManager cannot find is not whitelisted.
 */
package com.alsato.boost.batterysaver.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Apps never offered for hibernation: this app, processes with a system uid and system apps.
 */
public class BatteryWhitelist {
    @SuppressLint("StaticFieldLeak")
    private static volatile BatteryWhitelist instance;

    private final Context context;

    private BatteryWhitelist(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BatteryWhitelist getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryWhitelist.class) {
                if (instance == null) {
                    instance = new BatteryWhitelist(context);
                }
            }
        }
        return instance;
    }

    public final boolean isWhitelisted(String packageName, int uid) {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return true;
        }
        // Uids below Process.FIRST_APPLICATION_UID are system uids, so such entries are kept
        // without looking up the package.
        if (uid < Process.FIRST_APPLICATION_UID) {
            return true;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // Not whitelisted here; getDrainApps still drops the package when its label lookup
            // fails.
            return false;
        }
    }
}
