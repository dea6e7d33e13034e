/*
 * Common contract for reminders: decide, post or cancel, and record the last reminder time.
 */
package com.alsato.boost.main.reminder.type;

/**
 * 所有提醒类型的接口
 */
public interface Reminder{

    boolean shouldRemind();

    boolean showNotification();

    void cancelNotification();

    void setLastRemindTime(long lastRemindTime);
}
