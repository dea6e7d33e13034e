package com.alsato.boost.appmanager.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.appmanager.model.AppInfo;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps the user installed: system apps and this app are left out.
 */
public final class AppInfoLoader {
    private static final ThLogger LOG = ThLogger.forClass(AppInfoLoader.class);

    public static List<AppInfo> loadUserApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || packageInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo appInfo = new AppInfo(packageInfo.packageName);
            appInfo.appName = String.valueOf(applicationInfo.loadLabel(pm));
            appInfo.versionName = packageInfo.versionName;
            appInfo.date = packageInfo.firstInstallTime;
            appInfo.apkPath = applicationInfo.sourceDir;
            apps.add(appInfo);
        }
        LOG.logDebug("Loaded user apps: " + apps.size());
        return apps;
    }

    private AppInfoLoader() {
    }
}
