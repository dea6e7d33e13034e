package com.alsato.boost.shortcutboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.common.AppSettings;
import com.welvelix.common.ThLogger;

/**
 * Called back by the launcher once it has pinned the boost shortcut that ShortcutInstaller asked
 * for.
 */
public class ShortcutReceiver extends BroadcastReceiver {

    private static final ThLogger logger = ThLogger.create(ShortcutReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.logDebug("Boost shortcut pinned");
        AppSettings.markTriedToAddShortcut(context);
    }
}
