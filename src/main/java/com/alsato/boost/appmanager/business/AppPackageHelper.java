package com.alsato.boost.appmanager.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.appmanager.model.AppInfo;
import com.alsato.boost.appmanager.model.AppSizeInfo;
import com.welvelix.common.ThLogger;

import java.io.File;

/**
 * Measures apps: the size of an app is the size of its APK files (base and splits).
 */
public final class AppPackageHelper {
    private static final ThLogger LOG = ThLogger.forClass(AppPackageHelper.class);

    /**
     * Returns null when the app is no longer installed.
     */
    public static AppSizeInfo computeSize(Context context, AppInfo appInfo) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(appInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.logWarn("App is not installed: " + appInfo.packageName);
            return null;
        }
        long size = fileLength(applicationInfo.sourceDir);
        if (applicationInfo.splitSourceDirs != null) {
            for (String splitSourceDir : applicationInfo.splitSourceDirs) {
                size += fileLength(splitSourceDir);
            }
        }
        return new AppSizeInfo(appInfo.packageName, size);
    }

    private static long fileLength(String path) {
        return path == null ? 0 : new File(path).length();
    }

    private AppPackageHelper() {
    }
}
