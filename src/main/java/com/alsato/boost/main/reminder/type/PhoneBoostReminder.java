/*
 * Phone boost reminder with type code 1, the two-day default interval and notification id 180814.
 * shouldRemind chains the base interval check, a remote config switch, the user preference,
 * MemoryBoostManager.needsBoost and a minimum used-memory percentage, returning false at the first
 * one that fails. buildNotification reads memory again to put the current percentage in the title.
 */
package com.alsato.boost.main.reminder.type;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.main.model.CleanItem;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.MemoryBoostManager;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

/**
 * 手机优化提醒及检测是否需要优化的类
 */
public class PhoneBoostReminder extends ReminderBase {

    private static final ThLogger LOG = ThLogger.forClass(PhoneBoostReminder.class);

    public PhoneBoostReminder(Context context) {
        super(context, 1);
    }

    @Override
    public final boolean shouldRemind() {
        // 提醒间隔
        if (!super.shouldRemind()) {
            LOG.logDebug("Shouldn't remind because of min remind interval of the remind of PhoneBoost.");
            return false;
        }

        if (!FeatureToggles.isBoostReminderEnabled(context)) {
            LOG.logDebug("BoostReminder is not enabled in RemoteConfig.");
            return false;
        }

        // 是否开启手机优化提醒
        if (!ReminderPrefs.isPhoneBoostReminderEnabled(context)) {
            LOG.logDebug("Shouldn't remind because phone boost reminder is not enabled.");
            return false;
        }

        // needsBoost is asked before the percentage, so both must agree before a reminder is
        // shown.
        MemoryBoostManager boostManager = MemoryBoostManager.getInstance(context);
        boolean needsBoost = boostManager.needsBoost();
        if (!needsBoost) {
            LOG.logDebug("Shouldn't remind because phone doesn't need to boost.");
            return false;
        }

        // 内存用量是否需要提醒
        PhoneBoostManager phoneBoostManager = PhoneBoostManager.getInstance(context);
        // Usage below 60 percent stops the reminder, and 60 itself passes; the reading comes
        // through PhoneBoostManager's memoryBoostManager field.
        if (phoneBoostManager.memoryBoostManager.getMemoryInfo().getUsedPercent() < 60) {
            LOG.logDebug("Shouldn't remind because memory usage is under bottom threshold.");
            return false;
        }
        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderPrefs.getLastRemindPhoneBoostTime(context);
    }

    @Override
    public final CleanItem buildNotification() {
        CleanItem cleanItem = new CleanItem();
        // Read fresh here, so the number can differ from the one checked in shouldRemind; a
        // reading of 72 becomes "72%".
        String usedPercentage = String.valueOf(MemoryBoostManager.getInstance(context).getMemoryInfo().getUsedPercent())
                + "%";
        cleanItem.title = Html.fromHtml(context.getString(R.string.ww, usedPercentage));
        cleanItem.content = context.getString(R.string.qj);
        cleanItem.subText = context.getString(R.string.c1);
        cleanItem.icon = R.drawable.l2;
        cleanItem.priority = R.drawable.k1;
        // ReminderBase sets this as the Intent action that MainActivity receives.
        cleanItem.packageName = "action_jump_feature_page_phone_booster";
        return cleanItem;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderPrefs.setLastRemindPhoneBoostTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180814;
    }
}
