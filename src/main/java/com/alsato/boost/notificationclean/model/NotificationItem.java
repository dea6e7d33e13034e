package com.alsato.boost.notificationclean.model;

import com.alsato.boost.common.glide.PackageIconModel;

/**
 * An app in the notification clean settings list. status is STATUS_CLEAN when its notifications
 * are cleaned, STATUS_KEEP when they stay in the bar.
 */
public class NotificationItem implements PackageIconModel {
    public static final int STATUS_KEEP = 0;
    public static final int STATUS_CLEAN = 1;

    public String packageName;
    public String appName;
    public int status = STATUS_CLEAN;

    /**
     * The lists load the icon of the notification's app with the object itself.
     */
    @Override
    public String getPackageName() {
        return packageName;
    }
}
