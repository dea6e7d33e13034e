/*
 * Checks the draw-over-other-apps permission with Settings.canDrawOverlays, and requests it on the
 * system overlay screen for this package.
 */
package com.welvelix.common.permissionguide.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Drawing over other apps (floating windows).
 */
public class FloatingWindowPermission extends BasePermission {
    public FloatingWindowPermission(int type) {
        super(type);
    }

    @Override
    public boolean isGranted(Context context) {
        // Before Android 6 the permission is granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    protected Intent getSettingsIntent(Context context) {
        // The "package:" URI points the overlay screen at this app.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }
}
