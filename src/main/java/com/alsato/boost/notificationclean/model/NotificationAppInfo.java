package com.alsato.boost.notificationclean.model;

/**
 * The stored rule for one app: status is NotificationItem.STATUS_CLEAN or STATUS_KEEP, and
 * userSet tells whether the user chose it (a rule from the program's defaults is not user set).
 */
public class NotificationAppInfo {
    public String packageName;
    public int status;
    public boolean userSet;
}
