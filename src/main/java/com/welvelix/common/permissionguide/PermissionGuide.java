package com.welvelix.common.permissionguide;

import com.welvelix.common.permissionguide.permission.BasePermission;

/**
 * The permission guide: which permission types the app uses, which of them the guide leaves out,
 * and the permission whose settings screen was opened last.
 */
public final class PermissionGuide {
    private static final PermissionGuide instance = new PermissionGuide();

    public final PermissionManager permissionManager = PermissionManager.getInstance();
    public int[] ignoredPermissionTypes = new int[0];
    int[] permissionTypes = new int[0];

    /**
     * Set when a settings screen is opened for a permission; cleared when the guide is dismissed.
     */
    public BasePermission pendingPermission;

    private PermissionGuide() {
    }

    public static PermissionGuide getInstance() {
        return instance;
    }

    public void setPermissionTypes(int[] permissionTypes) {
        this.permissionTypes = permissionTypes;
    }

    boolean isGuided(int type) {
        for (int ignored : ignoredPermissionTypes) {
            if (ignored == type) {
                return false;
            }
        }
        for (int known : permissionTypes) {
            if (known == type) {
                return true;
            }
        }
        return false;
    }
}
