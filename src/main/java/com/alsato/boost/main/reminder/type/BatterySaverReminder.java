/*
 * Battery drain reminder with type code 3, using the two-day default interval. shouldRemind adds a
 * remote config switch and the user's preference to the base interval check, and buildNotification
 * asks BatterySaverManager for draining apps, producing nothing when none are found. Its own
 * timestamp key and notification id 180826 keep it apart from the other reminders.
 */
package com.alsato.boost.main.reminder.type;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.main.model.CleanItem;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

public class BatterySaverReminder extends ReminderBase {

    private static final ThLogger LOG = ThLogger.forClass(BatterySaverReminder.class);

    public BatterySaverReminder(Context context) {
        super(context, 3);
    }

    @Override
    public final boolean shouldRemind() {
        // Checks run in order and stop at the first failure, so each log line names exactly one
        // reason.
        if (!super.shouldRemind()) {
            LOG.logDebug("Shouldn't remind because of min remind interval of the remind of BatterySaver.");
            return false;
        }

        if (!FeatureToggles.isBatteryDrainReminderEnabled(context)) {
            LOG.logDebug("BatteryDrainReminder is not enabled in RemoteConfig.");
            return false;
        }

        if (!ReminderPrefs.isBatterySaverReminderEnabled(context)) {
            LOG.logDebug("Shouldn't remind because of BatterySaver remind is not enabled.");
            return false;
        }
        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastRemindBatterySaverTime(context);
    }

    @Override
    public final CleanItem buildNotification() {
        BatterySaverManager batterySaverManager = BatterySaverManager.getInstance(context);
        int count = batterySaverManager.getDrainApps().size();
        // Returning null means the base showNotification posts nothing and leaves the last remind
        // time unchanged, so the next scheduled check can try again.
        if (count <= 0) {
            LOG.logDebug("No drain apps");
            return null;
        }

        CleanItem cleanItem = new CleanItem();
        // count is both the plural selector and the format argument; for example 3 draining apps
        // picks the matching plural form and puts 3 into the text.
        cleanItem.title = Html.fromHtml(context.getResources().getQuantityString(R.plurals.f, count, count));
        cleanItem.content = context.getString(R.string.qg);
        cleanItem.subText = context.getString(R.string.bv);
        cleanItem.icon = R.drawable.f9;
        cleanItem.priority = R.drawable.jz;
        // Not a package name: ReminderBase sets this field as the Intent action that MainActivity
        // receives.
        cleanItem.packageName = "action_jump_feature_page_battery_saver";
        return cleanItem;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastRemindBatterySaverTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180826;
    }
}
