/*
 * Runs on the IntentService worker thread and posts at most one reminder notification per intent.
 * It stops early if the last reminder was less than 7,200,000 ms (two hours) ago. Otherwise it
 * builds a reminder for each of five types, picks one ready type at random, shows it, and records
 * the send time. ReminderManager's queue is kept to two shown types, and the notification of the
 * type polled from its head is cancelled to make room.
 */
package com.alsato.boost.main.service;

import android.app.IntentService;
import android.content.Intent;

import com.alsato.boost.main.reminder.ReminderManager;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.main.reminder.type.Reminder;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotificationReminderIntentService extends IntentService {

    private static final ThLogger LOG = ThLogger.forClass(NotificationReminderIntentService.class);

    public NotificationReminderIntentService() {
        super("NotificationReminderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ReminderManager reminderManager = ReminderManager.getInstance(this);
        // Avoid remind too frequently.
        long lastRemindTime = ReminderPrefs.getLastRemindTime(reminderManager.context);
        long duration = System.currentTimeMillis() - lastRemindTime;
        // A negative duration, from a stored time later than now, does not block. Example: a
        // reminder 90 minutes ago gives 5,400,000 ms, which is below 7,200,000, so nothing is
        // sent.
        if (duration > 0 && duration < 7200000L) {
            ReminderManager.LOG.d("Less than 1 hour since last notification remind.");
            return;
        }
        // Each type gets a freshly built Reminder, and a null reminder is treated as not ready.
        int[] allTypes = new int[]{0, 1, 2, 3, 4};
        List<Integer> readyRemindTypes = new ArrayList<>();
        for (int type : allTypes) {
            Reminder reminder = reminderManager.createReminder(type);
            if (reminder != null && reminder.shouldRemind()) {
                readyRemindTypes.add(type);
                ReminderManager.LOG.d("Should remind for type: " + type);
            } else {
                ReminderManager.LOG.d("Should not remind for type: " + type);
            }
        }

        int size = readyRemindTypes.size();
        if (size <= 0) {
            return;
        }

        int randomPick;
        // Example: with ready types [1, 3], nextInt(2) returns 0 or 1, giving type 1 or type 3
        // with equal chance.
        if (size == 1) {
            randomPick = readyRemindTypes.get(0);
        } else {
            Random random = new Random();
            randomPick = readyRemindTypes.get(random.nextInt(size));
        }
        ReminderManager.LOG.d("Random choose type: " + randomPick);

        Reminder reminder = reminderManager.createReminder(randomPick);
        if (reminder != null && reminder.showNotification()) {
            ReminderManager.LOG.d("Send notification remind for type: " + randomPick);
            // The time is recorded only when showNotification reports success, so a failed show
            // does not start the cooldown.
            ReminderPrefs.setLastRemindTime(reminderManager.context, System.currentTimeMillis());
            // Dismiss the oldest one
            if (reminderManager.queue.size() >= 2) {
                int dismissType = reminderManager.queue.poll();
                if (randomPick != dismissType) {
                    Reminder dismissReminder = reminderManager.createReminder(dismissType);
                    if (dismissReminder != null) {
                        ReminderManager.LOG.d("Dismiss notification for type: " + dismissType);
                        dismissReminder.cancelNotification();
                    }
                }
            }

            // Queue top the type notification.
            if (reminderManager.queue.contains(randomPick)) {
                reminderManager.queue.remove(Integer.valueOf(randomPick));
            }
            reminderManager.queue.add(randomPick);
        }
    }
}
