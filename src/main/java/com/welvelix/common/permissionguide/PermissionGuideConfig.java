package com.welvelix.common.permissionguide;

import android.graphics.drawable.Drawable;

/**
 * How the app presents itself in the permission guide.
 */
public abstract class PermissionGuideConfig {
    public abstract String getTitle();

    public abstract int getColor();

    public abstract Drawable getIcon();

    public abstract Drawable getHelpIcon();
}
