package com.alsato.boost.appmanager.model;

/**
 * An installed app as the app manager lists it. date is the install time in milliseconds and
 * apkPath the path of its base APK.
 */
public class AppInfo {
    public final String packageName;
    public String appName;
    public String versionName;
    public long date;
    public String apkPath;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "AppInfo{" + packageName + "}";
    }
}
