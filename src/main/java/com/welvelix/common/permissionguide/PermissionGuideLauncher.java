/*
 * Checks the pending permission held by the PermissionGuide singleton and, if it is guided and
 * still missing, passes the app's guide config to PermissionGuideController.
 */
package com.welvelix.common.permissionguide;

import android.app.Activity;

import com.welvelix.common.permissionguide.helper.PermissionGuideController;
import com.welvelix.common.permissionguide.permission.BasePermission;

/**
 * Shows the guide for the permission whose settings screen was opened, while it is not granted.
 */
public final class PermissionGuideLauncher {
    private PermissionGuideLauncher() {
    }

    public static void showGuide(Activity activity) {
        PermissionGuide guide = PermissionGuide.getInstance();
        BasePermission permission = guide.pendingPermission;
        // Returns when nothing is pending, or when the type is ignored or not registered.
        if (permission == null || !guide.isGuided(permission.type)) {
            return;
        }
        // If it is already granted, the pending mark is cleared.
        if (permission.isGranted(activity)) {
            guide.pendingPermission = null;
            return;
        }
        PermissionGuideController.getInstance().show(activity, guide.permissionManager.guideConfig);
    }
}
