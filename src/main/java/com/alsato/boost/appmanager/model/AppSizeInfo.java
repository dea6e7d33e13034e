package com.alsato.boost.appmanager.model;

/**
 * The space an app takes, in bytes.
 */
public class AppSizeInfo {
    public final String packageName;
    public final long size;

    public AppSizeInfo(String packageName, long size) {
        this.packageName = packageName;
        this.size = size;
    }
}
