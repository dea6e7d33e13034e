/*
 * Reads usage access from the app-ops mode of the usage-stats operation for this app's uid and
 * package; a request opens the system usage access screen.
 */
package com.welvelix.common.permissionguide.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/**
 * Usage access (app usage statistics).
 */
public class UsageAccessPermission extends BasePermission {
    public UsageAccessPermission(int type) {
        super(type);
    }

    @Override
    public boolean isGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // With no app-ops service, the permission counts as not granted.
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing on a uid and package that don't match.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    protected Intent getSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }
}
