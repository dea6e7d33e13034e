/*
 * Reads the grant from the secure setting that lists enabled accessibility services; a request
 * opens the system accessibility settings.
 */
package com.welvelix.common.permissionguide.permission;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The app's accessibility service.
 */
public class AccessibilityPermission extends BasePermission {
    public AccessibilityPermission(int type) {
        super(type);
    }

    @Override
    public boolean isGranted(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        // Entries are colon-separated component names, package first, then "/"; the slash keeps a
        // longer package name that merely starts with this one from matching.
        for (String service : services.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Intent getSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }
}
