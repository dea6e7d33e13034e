package com.alsato.boost.notificationclean.model;

import com.alsato.boost.common.glide.PackageIconModel;

/**
 * A notification taken from the status bar and stored: id is its row id in the database, key
 * the system's key of the notification.
 */
public class NotificationDetail implements PackageIconModel {
    public int id;
    public String packageName;
    public String key;
    public String title;
    public String content;
    public long time;

    /**
     * The lists load the icon of the notification's app with the object itself.
     */
    @Override
    public String getPackageName() {
        return packageName;
    }
}
