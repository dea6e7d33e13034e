/*
 * Wraps four permissions from the permissionguide library behind static check and request calls,
 * plus a one-time setup of the guide. init must run first: it installs a PermissionGuideInfo as
 * the manager's guide config unless one is already set, then passes the ignored and full type
 * lists to the guide. Each permission object is fetched by number from PermissionManager on first
 * use and cached in a static field, so all callers share it. Each requestX method starts the
 * request and then posts a delayed check whose result is sent as tracking events, with an extra
 * device event when the permission is still not granted.
 */
package com.alsato.boost.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welvelix.apphider.R;

public final class PermissionHelper {
    /**
     * Permission type numbers that init hands to the guide in this order; the array is filled in
     * the static block.
     */
    private static int[] permissionTypes;
    static {
        permissionTypes = new int[]{4, 3, 2, 1};
    }

    /**
     * Empty by default, so init passes no ignored types to the guide.
     */
    private static int[] ignoredPermissionTypes = new int[0];

    private static com.welvelix.common.permissionguide.permission.BasePermission notificationPermission;
    private static com.welvelix.common.permissionguide.permission.BasePermission usagePermission;
    private static com.welvelix.common.permissionguide.permission.BasePermission floatingWindowPermission;
    private static com.welvelix.common.permissionguide.permission.BasePermission accessibilityPermission;


    public static void init(final Context context) {
        final com.welvelix.common.permissionguide.PermissionGuide pgf = com.welvelix.common.permissionguide.PermissionGuide.getInstance();
        final PermissionGuideInfo pgi = new PermissionGuideInfo(context);
        final int[] allTypes = permissionTypes;
        final int[] ignoredTypes = ignoredPermissionTypes;
        // Guards the static array before anything is registered; a null array aborts init with an
        // IllegalStateException.
        if (allTypes == null) {
            throw new IllegalStateException("allPermissionTypes can not be null");
        }
        // Only the first init stores guide info; later calls still reset both type lists below.
        final com.welvelix.common.permissionguide.PermissionManager manager = pgf.permissionManager;
        if (manager.guideConfig != null) {
            // A repeated init keeps the first guide info; the exception is only created, not thrown.
            com.welvelix.common.DebugHelper.getInstance();
            new IllegalStateException("Avoid call init multiple times!");
        } else {
            manager.guideConfig = pgi;
        }
        // The ignored list is set before setPermissionTypes runs, so it is already in place when
        // the type list is applied.
        pgf.ignoredPermissionTypes = ignoredTypes;
        pgf.setPermissionTypes(allTypes);
    }

    /**
     * Fetched from PermissionManager on first use and kept in the static field for later calls.
     */
    private static com.welvelix.common.permissionguide.permission.BasePermission getNotificationPermission() {
        if (notificationPermission == null) {
            notificationPermission = com.welvelix.common.permissionguide.PermissionManager.getInstance().getPermission(5);
        }

        return notificationPermission;
    }

    /**
     * get whether notification status
     *
     * @param context context
     * @return Whether notification status
     */
    public static boolean isNotificationGranted(final Context context) {
        com.welvelix.common.permissionguide.permission.BasePermission notificationPermission = getNotificationPermission();
        // Status 1 counts as granted with no further check, -1 falls back to the permission's own
        // isGranted, and any other status means not granted.
        final int permissionStatus = notificationPermission.getStatus(context);
        if (permissionStatus == 1) {
            return true;
        } else if (permissionStatus == -1) {
            return notificationPermission.isGranted(context);
        }
        return false;
    }

    /**
     * Request notification permission
     *
     * @param activity activity
     */
    public static void requestNotificationPermission(final Activity activity) {
        getNotificationPermission().request(activity);
        // The label passed here becomes the event key in both tracking events.
        checkAndLogPermission("Notification", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                // Reads the process-wide app context held by ThreadUtil, not the activity passed
                // to the request.
                return isNotificationGranted(com.welvelix.common.ThreadUtil.appContext);
            }
        });
    }

    private static com.welvelix.common.permissionguide.permission.BasePermission getUsagePermission() {
        if (usagePermission == null) {
            usagePermission = com.welvelix.common.permissionguide.PermissionManager.getInstance().getPermission(8);
        }

        return usagePermission;
    }

    /**
     * Whether the device runs Android 5.1 or later.
     */
    public static boolean isAndroid51OrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * get whether usage status
     *
     * @param context context
     * @return Whether usage status
     */
    public static boolean isUsageGranted(final Context context) {
        // Same status mapping as for notifications, applied to the usage permission object.
        com.welvelix.common.permissionguide.permission.BasePermission usagePermission = getUsagePermission();
        final int permissionStatus = usagePermission.getStatus(context);
        if (permissionStatus == 1) {
            return true;
        } else if (permissionStatus == -1) {
            return usagePermission.isGranted(context);
        }
        return false;
    }

    /**
     * Request usage permission
     *
     * @param activity activity
     */
    public static void requestUsagePermission(final Activity activity) {
        getUsagePermission().request(activity);
        checkAndLogPermission("Usage", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                // Below Android 5.1 this reports not granted without asking the permission object.
                return isAndroid51OrLater() && isUsageGranted(com.welvelix.common.ThreadUtil.appContext);
            }
        });
    }

    /**
     * Opens the system usage-access settings screen, with the permission guide over it.
     *
     * @param activity activity
     */
    public static void navigateToUsageAccessSettings(final Activity activity) {
        // Same request as requestUsagePermission, but with no delayed check and no tracking event.
        getUsagePermission().request(activity);
    }

    public static com.welvelix.common.permissionguide.permission.BasePermission getFloatingWindowPermission() {
        if (floatingWindowPermission == null) {
            floatingWindowPermission = com.welvelix.common.permissionguide.PermissionManager.getInstance().getPermission(9);
        }

        return floatingWindowPermission;
    }

    /**
     * get whether floating window status
     *
     * @param context context
     * @return Whether floating window status
     */
    public static boolean isFloatingWindowGranted(final Context context) {
        com.welvelix.common.permissionguide.permission.BasePermission floatingWindowPermission = getFloatingWindowPermission();
        final int permissionStatus = floatingWindowPermission.getStatus(context);
        if (permissionStatus == 1) {
            return true;
        } else if (permissionStatus == -1) {
            return floatingWindowPermission.isGranted(context);
        }
        return false;
    }

    /**
     * Request floating window permission
     *
     * @param activity activity
     */
    public static void requestFloatingWindowPermission(final Activity activity) {
        getFloatingWindowPermission().request(activity);
        checkAndLogPermission("Accessibility", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                return isFloatingWindowGranted(com.welvelix.common.ThreadUtil.appContext);
            }
        });
    }

    public static com.welvelix.common.permissionguide.permission.BasePermission getAccessibilityPermission() {
        if (accessibilityPermission == null) {
            accessibilityPermission = com.welvelix.common.permissionguide.PermissionManager.getInstance().getPermission(1);
        }

        return accessibilityPermission;
    }

    /**
     * get whether accessibility status;
     *
     * @param context context
     * @return Whether accessibility status
     */
    public static boolean isAccessibilityGranted(final Context context) {
        com.welvelix.common.permissionguide.permission.BasePermission accessibilityPermission = getAccessibilityPermission();
        final int permissionStatus = accessibilityPermission.getStatus(context);
        if (permissionStatus == 1) {
            return true;
        } else if (permissionStatus == -1) {
            return accessibilityPermission.isGranted(context);
        }
        return false;
    }

    /**
     * Request accessibility
     *
     * @param activity activity
     */
    public static void requestAccessibilityPermission(final Activity activity) {
        getAccessibilityPermission().request(activity);
        checkAndLogPermission("Accessibility", new PermissionChecker() {
            @Override
            public boolean isGranted() {
                return isAccessibilityGranted(com.welvelix.common.ThreadUtil.appContext);
            }
        });
    }

    public static void openPermissionGuide(final Activity activity) {
        // Shows the guide screen directly, without requesting any single permission or logging.
        com.welvelix.common.permissionguide.PermissionGuideLauncher.showGuide(activity);
    }

    /**
     * Deferred grant test that checkAndLogPermission runs on the posted runnable.
     */
    interface PermissionChecker {
        boolean isGranted();
    }

    private static void checkAndLogPermission(final String permissionName, final PermissionChecker checker) {
        // Posts through ThreadUtil.postDelayed, so the check and both events happen later, after
        // the request method has returned.
        com.welvelix.common.ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                final boolean grant = checker.isGranted();
                logPermissionGrant(permissionName, grant);
            }
        });
    }

    public static void logPermissionGrant(final String permissionName, final boolean granted) {
        // Always sends PermissionGrant with the permission name as key and "true" or "false" as
        // value.
        com.welvelix.common.track.CallbackRegistry.getInstance().sendEvent("PermissionGrant", new com.welvelix.common.track.CallbackRegistry.EventParams().add(permissionName, String.valueOf(granted)).params);

        // A failed grant adds a second event keyed the same way, carrying the device tag instead
        // of the boolean.
        if (!granted) {
            // Device tag is the manufacturer and SDK level joined by an underscore, e.g.
            // manufacturer M on SDK 29 gives M_29.
            final String failSignature = android.os.Build.MANUFACTURER + "_" + android.os.Build.VERSION.SDK_INT;
            com.welvelix.common.track.CallbackRegistry.getInstance().sendEvent("PermissionGrantFailDevice", new com.welvelix.common.track.CallbackRegistry.EventParams().add(permissionName, failSignature).params);
        }
    }

    /**
     * Permission information
     */
    static final class PermissionGuideInfo extends com.welvelix.common.permissionguide.PermissionGuideConfig {

        /**
         * Application context taken in the constructor, so the stored config does not keep the
         * caller's activity reachable.
         */
        private Context appContext;

        PermissionGuideInfo(final Context context) {
            appContext = context.getApplicationContext();
        }

        /**
         * Title, color and icons are resolved from app resources on each call, not cached.
         */
        @Override
        public final String getTitle() {
            return appContext.getString(R.string.ah);
        }

        @Override
        public final int getColor() {
            return ContextCompat.getColor(appContext, R.color.ds);
        }

        @Override
        public final Drawable getIcon() {
            return ContextCompat.getDrawable(appContext, R.drawable.jp);
        }

        @Override
        public final Drawable getHelpIcon() {
            return AppCompatResources.getDrawable(appContext, R.drawable.fi);
        }

    }

}
