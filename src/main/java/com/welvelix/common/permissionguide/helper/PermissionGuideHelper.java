package com.welvelix.common.permissionguide.helper;

import android.app.Activity;

import com.welvelix.common.permissionguide.PermissionGuide;

/**
 * Closes the permission guide when the user is back in the app.
 */
public final class PermissionGuideHelper {
    private PermissionGuideHelper() {
    }

    public static void dismissGuide(Activity activity) {
        PermissionGuide.getInstance().pendingPermission = null;
        PermissionGuideController.getInstance().dismiss();
    }
}
