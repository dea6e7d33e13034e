/*
 * CPU cooler reminder with type code 2, the two-day default interval and notification id 180815.
 * shouldRemind passes only when the interval has elapsed, the remote config switch and the user
 * preference are on, and the controller's temperature is at least 30.0; buildNotification then
 * fills a fixed item whose action names the cooler page.
 */
package com.alsato.boost.main.reminder.type;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.main.model.CleanItem;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

public class CpuCoolerReminder extends ReminderBase {

    private static final ThLogger LOG = ThLogger.forClass(CpuCoolerReminder.class);

    public CpuCoolerReminder(Context context) {
        super(context, 2);
    }

    @Override
    public final boolean shouldRemind() {
        if (!super.shouldRemind()) {
            LOG.logDebug("Shouldn't remind because of min remind interval of the remind of CpuCooler.");
            return false;
        }

        if (!FeatureToggles.isCoolerBoostReminderEnabled(context)) {
            LOG.logDebug("CpuCooler Reminder is not enabled in RemoteConfig.");
            return false;
        }

        if (!ReminderPrefs.isCpuCoolerReminderEnabled(context)) {
            LOG.logDebug("Shouldn't remind because of CpuCooler remind is not enabled.");
            return false;
        }

        // The temperature is read only after the three earlier checks have passed.
        CpuCoolerManager cpuCoolerManager = CpuCoolerManager.getInstance(context);
        // A reading of exactly 30.0 still reminds, while 29.9 does not.
        if (cpuCoolerManager.cpuCoolerController.getTemperature() < 30.0F) {
            LOG.logDebug("Shouldn't remind because of CpuCooler is under bottom line");
            return false;
        }
        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastRemindCpuCoolerTime(context);
    }

    @Override
    public final CleanItem buildNotification() {
        // This item is always built, so whether showNotification posts depends only on the
        // notification service being available.
        CleanItem cleanItem = new CleanItem();
        cleanItem.title = Html.fromHtml(context.getString(R.string.wx));
        cleanItem.content = context.getString(R.string.qh);
        cleanItem.subText = context.getString(R.string.c3);
        cleanItem.icon = R.drawable.l4;
        cleanItem.priority = R.drawable.k5;
        cleanItem.packageName = "action_jump_feature_page_cpu_cooler";
        return cleanItem;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastRemindCpuCoolerTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180815;
    }
}
