/*
 * Adds the boost shortcut to the home screen in one of two ways. The legacy way sends a launcher
 * broadcast. The other way pins the shortcut through ShortcutManagerCompat. shouldCreateShortcut
 * uses AppSettings to decide whether the shortcut should be offered at all. Both ways open
 * ShortcutBoostActivity.
 */
package com.alsato.boost.shortcutboost.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.shortcutboost.receiver.ShortcutReceiver;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

public class ShortcutInstaller {
    private static final ThLogger logger = ThLogger.forClass(ShortcutInstaller.class);
    public Context context;

    public ShortcutInstaller(Context context) {
        this.context = context;
    }

    /**
     * && binds tighter than ||. So this is true after more than 3 opens with no shortcut tried yet,
     * or whenever "always add shortcut" is on, whatever the open count.
     */
    public final boolean shouldCreateShortcut() {
        if (AppSettings.getLaunchTimes(this.context) > 3 && !AppSettings.hasTriedToAddShortcut(this.context) || AppSettings.isAlwaysAddShortcutEnabled(this.context)) {
            return true;
        }
        return false;
    }

    public static void addLegacyShortcut(Context context) {
        logger.logDebug("add by Legacy method");
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // "duplicate" set to false asks the launcher not to add a second copy of an existing
        // shortcut.
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.bc));
        addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.n5));
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(context, ShortcutBoostActivity.class);
        addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        context.sendBroadcast(addShortcutIntent);
    }

    public static void addShortcutViaManager(Context context) {
        // When pinning is not supported this method does nothing, so a caller wanting a fallback
        // must call addLegacyShortcut itself.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            logger.logDebug("add by ShortcutManagerCompat");
            Intent intent = new Intent(context, ShortcutBoostActivity.class);
            // The shortcut intent is given an explicit action because a ShortcutInfo intent must
            // have one.
            intent.setAction("android.intent.action.VIEW");
            // The broadcast PendingIntent is the callback the system sends to ShortcutReceiver
            // once the user confirms the pin. The fixed ID "boost" identifies this shortcut.
            ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, "boost").setIcon(IconCompat.createWithResource(context, R.drawable.n5)).setShortLabel(context.getString(R.string.bc)).setIntent(intent).build(), PendingIntent.getBroadcast(context, 0, new Intent(context, ShortcutReceiver.class), 134217728).getIntentSender());
        }
    }
}
