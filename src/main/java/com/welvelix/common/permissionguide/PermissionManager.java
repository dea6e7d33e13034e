package com.welvelix.common.permissionguide;

import com.welvelix.common.permissionguide.permission.AccessibilityPermission;
import com.welvelix.common.permissionguide.permission.BasePermission;
import com.welvelix.common.permissionguide.permission.FloatingWindowPermission;
import com.welvelix.common.permissionguide.permission.NotificationAccessPermission;
import com.welvelix.common.permissionguide.permission.UsageAccessPermission;

/**
 * The special permissions by type: 1 accessibility, 5 notification access, 8 usage access,
 * 9 floating window.
 */
public final class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();

    /**
     * Set once by the app; the guide shows its title.
     */
    public PermissionGuideConfig guideConfig;

    private final BasePermission[] permissions = {
            new AccessibilityPermission(1),
            new NotificationAccessPermission(5),
            new UsageAccessPermission(8),
            new FloatingWindowPermission(9),
    };

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * @return the permission of this type, or null for an unknown type.
     */
    public BasePermission getPermission(int type) {
        for (BasePermission permission : permissions) {
            if (permission.type == type) {
                return permission;
            }
        }
        return null;
    }
}
