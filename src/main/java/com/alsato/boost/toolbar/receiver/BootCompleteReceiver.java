package com.alsato.boost.toolbar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.main.reminder.ReminderManager;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.core.ToolbarManager;
import com.welvelix.common.ThLogger;

/**
 * After the device boots, starts the toolbar again when it is enabled and sets the reminder check
 * again, because alarms do not survive a reboot.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    private static final ThLogger logger = ThLogger.create(BootCompleteReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        logger.logDebug("==> onReceive, boot completed");

        ToolbarManager toolbarManager = ToolbarManager.getInstance(context);
        if (ToolbarPrefs.isEnabled(toolbarManager.context)) {
            toolbarManager.startToolbar();
        }

        ReminderManager.getInstance(context).scheduleReminderCheck();
    }
}
