package com.alsato.boost.notificationclean.model;

/**
 * A notification taken from the status bar and stored: id is its row id in the database, key
 * the system's key of the notification.
 */
public class NotificationDetail {
    public int id;
    public String packageName;
    public String key;
    public String title;
    public String content;
    public long time;
}
