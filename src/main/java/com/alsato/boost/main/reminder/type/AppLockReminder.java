/*
 * App lock reminder with type code 4, its own timestamp key, a four-day interval and notification
 * id 180827. It builds no notification item, and its shouldRemind answers false without calling
 * the base interval check, while showNotification raises a stored count whenever the base class
 * reports a post.
 */
package com.alsato.boost.main.reminder.type;

import android.content.Context;
import android.text.format.DateUtils;

import com.alsato.boost.main.model.CleanItem;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.welvelix.common.ThLogger;

public class AppLockReminder extends ReminderBase {
    private static final ThLogger LOG = ThLogger.forClass(AppLockReminder.class);

    public AppLockReminder(Context context) {
        super(context, 4);
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastRemindAppLockTime(context);
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastRemindAppLockTime(context, lastRemindTime);
    }

    /**
     * A null item makes ReminderBase.showNotification post nothing and return false.
     */
    @Override
    public final CleanItem buildNotification() {
        return null;
    }

    @Override
    public final boolean shouldRemind() {
        return false;
    }

    @Override
    public final boolean showNotification() {
        // The count changes only after the base call returned true, which is also when the base
        // class has already stored the new last remind time.
        boolean success = super.showNotification();
        if (success) {
            long times = ReminderPrefs.getRemindAppLockTimes(context);
            ReminderPrefs.setRemindAppLockTimes(context, times + 1);
        }

        return success;
    }

    @Override
    public final int getNotificationId() {
        return 180827;
    }

    @Override
    protected final long getRemindInterval() {
        // 4 × 86,400,000 = 345,600,000 ms, which the base interval check uses in place of two
        // days.
        return 4 * DateUtils.DAY_IN_MILLIS;
    }
}
