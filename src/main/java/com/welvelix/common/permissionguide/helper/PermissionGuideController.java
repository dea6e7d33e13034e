/*
 * Keeps at most one guide toast in a singleton: show cancels any earlier toast before making a new
 * long one, and dismiss cancels it and forgets it.
 */
package com.welvelix.common.permissionguide.helper;

import android.content.Context;
import android.widget.Toast;

import com.welvelix.common.ThLogger;
import com.welvelix.common.permissionguide.PermissionGuideConfig;

/**
 * Puts the guide on screen: a message naming the app, telling the user to switch it on in the
 * settings screen that was opened.
 */
public final class PermissionGuideController {
    private static final ThLogger logger = ThLogger.create(PermissionGuideController.class.getSimpleName());
    private static final PermissionGuideController instance = new PermissionGuideController();

    private Toast guideToast;

    private PermissionGuideController() {
    }

    public static PermissionGuideController getInstance() {
        return instance;
    }

    public void show(Context context, PermissionGuideConfig config) {
        dismiss();
        // Without a config, the app's label from the package manager is shown instead of the
        // configured title.
        String appName = config == null ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                : config.getTitle();
        logger.logDebug("Show permission guide for " + appName);
        // The toast is built on the application context, not on the context passed in.
        guideToast = Toast.makeText(context.getApplicationContext(), appName, Toast.LENGTH_LONG);
        guideToast.show();
    }

    public void dismiss() {
        // The field is null when nothing is showing, so repeated dismiss calls do nothing.
        if (guideToast != null) {
            guideToast.cancel();
            guideToast = null;
        }
    }
}
