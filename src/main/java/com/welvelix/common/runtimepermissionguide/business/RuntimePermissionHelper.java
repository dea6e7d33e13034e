package com.welvelix.common.runtimepermissionguide.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

/**
 * Asks for Android runtime permissions through RuntimePermissionRequestActivity, which reports the
 * answer in its result and in a local broadcast of ACTION_PERMISSION_RESULT.
 */
public final class RuntimePermissionHelper {
    private static final ThLogger logger = ThLogger.create(RuntimePermissionHelper.class.getSimpleName());

    public static final String ACTION_PERMISSION_RESULT = "com.welvelix.common.runtimepermissionguide.PERMISSION_RESULT";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_GRANTED = "granted";

    private RuntimePermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet granted; the activity's onActivityResult gets RESULT_OK when
     * all are granted.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        logger.logDebug("Request permissions, count: " + permissions.length);
        Intent intent = new Intent(activity, RuntimePermissionRequestActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the guide for permissions the user denied for good: they can be granted only in the
     * app's system settings.
     */
    public static void showGuide(Context context, String[] permissions) {
        Intent intent = new Intent(context, RuntimePermissionGuideActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
