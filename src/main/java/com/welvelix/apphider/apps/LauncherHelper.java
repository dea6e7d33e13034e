/*
 * Checks whether the companion launcher package is installed and is the current home app, and
 * helps the user make it the default. openLauncherSettings picks a chain of settings screens by
 * ROM type and tries them in order, moving on whenever startActivity throws. On the first success
 * it schedules a guide activity 200 ms later with an index that depends on the branch and screen.
 * If every screen in a chain fails, it only logs a debug line.
 */
package com.welvelix.apphider.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.welvelix.apphider.ui.activities.LauncherSettingGuideActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.device.rom.HuaweiRomInfo;
import com.welvelix.common.device.rom.RomDetector;
import com.welvelix.common.device.rom.SamsungDetector;
import com.welvelix.common.device.rom.XiaomiRomInfo;

public final class LauncherHelper {
    private static final ThLogger LOG = ThLogger.create("LauncherHelper");

    /**
     * Returns false when the package is not found; the NameNotFoundException is printed, not
     * rethrown.
     */
    public static boolean isLauncherInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo("dcmobile.welvelix.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    public static ActivityInfo getHomeActivityInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The ResolveInfo is used directly, so this relies on the home intent always resolving.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo.activityInfo;
    }

    /**
     * True only when the package answering the home intent is the companion launcher.
     */
    public static boolean isDefaultLauncher(Context context) {
        ActivityInfo activity = getHomeActivityInfo(context);
        if (!"dcmobile.welvelix.launcher".equals(activity.packageName)) {
            return false;
        }
        return true;
    }

    public static void openLauncherSettings(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        RomDetector.RomInfo info = RomDetector.detect();
        // This chain tries the preferred-list settings screen, the home settings screen, the
        // public ACTION_HOME_SETTINGS action, the platform chooser and finally a vendor chooser.
        if (info instanceof HuaweiRomInfo) {
            LOG.logDebug("=> huawei");
            try {
                // An explicit settings component may not exist on a given build; startActivity
                // then throws and control moves to the next target.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity"));
                activity.startActivity(intent);
                launchGuideDelayed(activity, 2);
                return;
            } catch (Exception e) {
                try {
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity"));
                    activity.startActivity(intent);
                    launchGuideDelayed(activity, 3);
                    return;
                } catch (Exception e2) {
                    try {
                        // ACTION_HOME_SETTINGS is the public settings action for choosing a home
                        // app, available from API level 21.
                        intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
                        activity.startActivity(intent);
                        launchGuideDelayed(activity, 3);
                        return;
                    } catch (Exception e3) {
                    }
                    // The empty catch above lets control fall through to this next target instead
                    // of returning.
                    try {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // Starting the platform resolver activity for the home intent shows the
                        // home-app chooser; it is an internal class, so this call can fail.
                        intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                        activity.startActivity(intent);
                        launchGuideDelayed(activity, 0);
                        return;
                    } catch (Exception e5) {
                        try {
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setComponent(new ComponentName("com.huawei.android.internal.app", "com.huawei.android.internal.app.HwResolverActivity"));
                            activity.startActivity(intent);
                            launchGuideDelayed(activity, 0);
                            return;
                        } catch (Exception e6) {
                            LOG.logDebug("=> unable to help set up default launcher in Huawei");
                            return;
                        }
                    }
                }


            }
        } else if (SamsungDetector.isSamsung()) {
            // This branch is chosen by a separate detector call rather than the RomInfo above, and
            // it passes guide index 4 for every target.
            try {
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity"));
                activity.startActivity(intent);
                launchGuideDelayed(activity, 4);
                return;
            } catch (Exception e) {
                try {
                    intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
                    activity.startActivity(intent);
                    launchGuideDelayed(activity, 4);
                    return;
                } catch (Exception e3) {
                }
                try {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                    activity.startActivity(intent);
                    launchGuideDelayed(activity, 4);
                    return;
                } catch (Exception e5) {
                    LOG.logDebug("=> unable to help set up default launcher in Samsung");
                    return;
                }
            }
        }

        else if (info instanceof XiaomiRomInfo) {
            LOG.logDebug("=> xiaomi");
            try {
                intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
                activity.startActivity(intent);
                launchGuideDelayed(activity, 5);
                return;
            } catch (Exception e) {
            }
            try {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                activity.startActivity(intent);
                launchGuideDelayed(activity, 0);
                return;
            } catch (Exception e) {
                LOG.logDebug("=> unable to help set up default launcher in other devices");
                return;
            }
        } else{
            // Fallback chain for all other devices: the home settings component, then
            // ACTION_HOME_SETTINGS, then the platform chooser.
            try {
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity"));
                activity.startActivity(intent);
                launchGuideDelayed(activity, 1);
                return;
            } catch (Exception e) {
                try {
                    intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
                    activity.startActivity(intent);
                    launchGuideDelayed(activity, 1);
                    return;
                } catch (Exception e3) {
                }
                try {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                    activity.startActivity(intent);
                    launchGuideDelayed(activity, 0);
                    return;
                } catch (Exception e5) {
                    LOG.logDebug("=> unable to help set up default launcher in other devices");
                    return;
                }
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one, such as the UI thread. The guide starts 200 ms after the settings screen, in a new
     * task.
     */
    private static void launchGuideDelayed(final Activity activity, final int idx) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity,LauncherSettingGuideActivity.class);
                // The index travels in the "SayWhat" extra.
                intent.putExtra("SayWhat",idx);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        },200);
    }

}
