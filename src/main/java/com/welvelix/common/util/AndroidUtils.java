/*
 * Stateless helpers over Android resources and system services: screen metrics, another package's
 * version, layout direction, short haptic feedback and the secure Android ID.
 */
package com.welvelix.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

public final class AndroidUtils {

    public static final class VersionInfo {
        public int versionCode;
        public String versionName;
    }

    public static final class DeviceInfo {
        public static String getAndroidId(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The height comes from the platform's own dimen resource, looked up by name;
        // getIdentifier returns 0 when it is absent, and then 0 px is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Null when the package is not installed. */
    public static VersionInfo getVersionInfo(Context context, String packageName) {
        try {
            // Flags 0 requests no extra package data. A package that is not installed throws
            // NameNotFoundException, which becomes null, so callers must check for null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            VersionInfo info = new VersionInfo();
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isRtl(Context context) {
        // True only when the current configuration's layout direction is right to left.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void performLongClickFeedback(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service or vibrator hardware, no feedback is given at all.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // API 26 and later take a VibrationEffect and older versions the plain millisecond call;
        // both vibrate for 30 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(30);
        }
    }
}
