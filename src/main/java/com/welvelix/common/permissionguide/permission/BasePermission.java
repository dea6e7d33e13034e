package com.welvelix.common.permissionguide.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThLogger;
import com.welvelix.common.permissionguide.PermissionGuide;

/**
 * A special permission the user grants on a system settings screen.
 */
public abstract class BasePermission {
    private static final ThLogger logger = ThLogger.create(BasePermission.class.getSimpleName());

    public static final int STATUS_DENIED = 0;
    public static final int STATUS_GRANTED = 1;

    public final int type;

    protected BasePermission(int type) {
        this.type = type;
    }

    public abstract boolean isGranted(Context context);

    /**
     * @return {@link #STATUS_GRANTED} or {@link #STATUS_DENIED}.
     */
    public int getStatus(Context context) {
        return isGranted(context) ? STATUS_GRANTED : STATUS_DENIED;
    }

    /**
     * The settings screen where the user grants this permission.
     */
    protected abstract Intent getSettingsIntent(Context context);

    /**
     * Opens the settings screen; the guide for this permission is shown over it.
     */
    public void request(Activity activity) {
        try {
            activity.startActivity(getSettingsIntent(activity));
            PermissionGuide.getInstance().pendingPermission = this;
        } catch (ActivityNotFoundException e) {
            logger.logErrorWithTrace("No settings screen for permission type " + type, e);
        }
    }
}
