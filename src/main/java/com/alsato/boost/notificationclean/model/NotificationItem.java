package com.alsato.boost.notificationclean.model;

/**
 * An app in the notification clean settings list. status is STATUS_CLEAN when its notifications
 * are cleaned, STATUS_KEEP when they stay in the bar.
 */
public class NotificationItem {
    public static final int STATUS_KEEP = 0;
    public static final int STATUS_CLEAN = 1;

    public String packageName;
    public String appName;
    public int status = STATUS_CLEAN;
}
