/*
 * Builds a `pm enable` or `pm disable` shell command for one package/component pair and runs it
 * through RootUtil with the root flag set. When AppPreferences.isFakeSuShellExec returns true, the
 * instance method and both permission checks report success whatever the real outcome.
 */
package com.welvelix.apphider.apps;

import android.content.Context;

import com.welvelix.common.RootUtil;
import com.welvelix.common.ThLogger;

public final class ComponentToggler {
    private static final ThLogger logger = ThLogger.create("Shell");
    Context appContext;

    public ComponentToggler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Example: enable false, pkgName "a.b" and componentName "a.b.Main" give "pm disable
     * a.b/a.b.Main". Returns true only when the result carries no exception, and logs a warning
     * when that exception is a denied superuser request.
     */
    static boolean setComponentState(boolean enable, String pkgName, String componentName) {
        StringBuffer cmdBuf = new StringBuffer("pm ");
        if (enable)
            cmdBuf.append("enable");
        else
            cmdBuf.append("disable");
        cmdBuf.append(" ").append(pkgName).append("/").append(componentName);
        String cmd = cmdBuf.toString();
        logger.logDebug("cmd = \"" + cmd + "\"");
        RootUtil.CommandResult result = RootUtil.runCommand(cmd, true);
        Exception ex = result.exception;
        if (ex != null && (ex instanceof RootUtil.SuperUserPermissionDenyException)) {
            logger.logWarn("run command failed, SuperUser permission is not granted");
        }
        return (result.exception == null);
    }

    public final boolean enableComponent(String pkgName, String componentName) {
        boolean enabled = setComponentState(true, pkgName, componentName);
        // The command always runs. Only the value reported back is overridden by the preference.
        return AppPreferences.isFakeSuShellExec(appContext) ? true : enabled;
    }

    /**
     * Both checks skip RootUtil entirely when isFakeSuShellExec is set. Otherwise this one uses
     * isRooted and the next one uses isRootUser.
     */
    public static boolean hasPermission(Context context) {
        return AppPreferences.isFakeSuShellExec(context) ? true : RootUtil.isRooted();
    }

    public static boolean hasRootAccess(Context context) {
        return AppPreferences.isFakeSuShellExec(context) ? true : RootUtil.isRootUser();
    }
}
