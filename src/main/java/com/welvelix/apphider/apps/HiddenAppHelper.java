/*
 * Keeps the list of hidden launcher activities in the app database and turns stored rows into
 * AppInfo objects resolved through PackageManager. Hiding records each activity in the hidden-apps
 * table and deletes it from recent apps; in root mode it first disables the component through
 * ComponentToggler. Unhiding reverses these steps. After a successful change, the affected
 * packages are broadcast to this app and to the companion launcher package, and the backup service
 * is started. Methods construct a DAO with the context before they use the static DAO methods or
 * AppDatabaseManager.instance, and new code should keep that order.
 */
package com.welvelix.apphider.apps;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.welvelix.apphider.db.AppDatabaseManager;
import com.welvelix.apphider.db.HiddenAppsDao;
import com.welvelix.apphider.db.RecentAppsDao;
import com.welvelix.apphider.model.HiddenApp;
import com.welvelix.common.ThLogger;
import com.welvelix.common.text.TextHelper;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class HiddenAppHelper {
    public static final ThLogger LOG = ThLogger.create("AppHost");
    /**
     * Compares upper-cased sort keys with the default locale's Collator, so the order follows
     * locale rules rather than raw character codes.
     */
    public static final Comparator<AppInfo> LABEL_COMPARATOR = new Comparator<AppInfo>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(AppInfo lhs, AppInfo rhs) {
            return collator.compare(lhs.getSortLabel(), rhs.getSortLabel());
        }
    };


    /**
     * Packages that app lists leave out: this app and the companion launcher.
     */
    public static Set<String> getExcludedPackages(Context context) {
        Set<String> excludedPackages = new HashSet<String>();
        excludedPackages.add(context.getPackageName());
        excludedPackages.add("dcmobile.welvelix.launcher");
        return excludedPackages;
    }

    /**
     * Returns null when no activity matches the explicit component; queryActivities also yields
     * null when the query throws. The label is resolved here so that later sorting can use it.
     */
    public static SelectableAppInfo getAppInfo(PackageManager pm, String packageName,
            String activityName) {
        SelectableAppInfo appInfo = null;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        List<ResolveInfo> launchActivities = queryActivities(pm, intent);
        if (launchActivities != null && launchActivities.size() > 0) {
            appInfo = new SelectableAppInfo(pm, launchActivities.get(0).activityInfo);
            appInfo.resolveLabel();
        }
        return appInfo;
    }

    /**
     * Reads up to 20 rows, newest actionTime first, skips rows whose activity no longer resolves,
     * then removes hidden apps. Returns null only when the table has no rows; otherwise the list
     * may be empty.
     */
    public static List<SelectableAppInfo> getRecentApps(Context context) {
        new RecentAppsDao(context);
        Cursor recentApps = AppDatabaseManager.instance.getReadableDatabase()
                .query("recent_apps_v1", new String[]{"_id", "package", "activity"}, null, null, null, null,
                        "actionTime DESC", Integer.toString(20));
        if (recentApps != null) {
            recentApps.moveToFirst();
        }
        recentApps.moveToFirst();
        if (recentApps.getCount() <= 0) {
            recentApps.close();
            return null;
        }
        PackageManager pm = context.getPackageManager();
        List<SelectableAppInfo> appInfoList = new ArrayList<SelectableAppInfo>(recentApps.getCount());
        try {
            // A missing column throws IllegalArgumentException, which is logged; the apps already
            // read are kept and finally still closes the cursor.
            int packageColumn = recentApps.getColumnIndexOrThrow("package");
            int activityColumn = recentApps.getColumnIndexOrThrow("activity");
            do {
                String packageName = recentApps.getString(packageColumn);
                String activityName = recentApps.getString(activityColumn);
                SelectableAppInfo appInfo = getAppInfo(pm, packageName, activityName);
                if (appInfo != null) {
                    appInfoList.add(appInfo);
                }
            } while (recentApps.moveToNext());
        } catch (IllegalArgumentException e) {
            LOG.logErrorWithTrace("error occured when get recently used apps", e);
        } finally {
            recentApps.close();
        }
        // The match uses AppInfo.equals, which compares package and activity name.
        removeHiddenApps(context, appInfoList);
        return appInfoList;
    }

    /**
     * Removes in place every entry equal to a hidden app that still resolves; hidden rows whose
     * activity no longer resolves do not affect the filter.
     */
    public static void removeHiddenApps(Context context, List<SelectableAppInfo> appInfoList) {
        List<SelectableAppInfo> hiddenApps = getAllHiddenAppInfos(context, queryHiddenAppsCursor(context));
        Iterator<SelectableAppInfo> iterator = appInfoList.iterator();
        if (hiddenApps.size() > 0) {
            while (iterator.hasNext()) {
                if (hiddenApps.contains(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Consumes and closes the given cursor on every path. An empty cursor yields an empty list,
     * never null, and rows that no longer resolve are skipped.
     */
    public static List<SelectableAppInfo> getAllHiddenAppInfos(Context context, Cursor allHiddenApps) {
        List<SelectableAppInfo> appInfoList = new ArrayList<SelectableAppInfo>();
        allHiddenApps.moveToFirst();
        if (allHiddenApps.getCount() <= 0) {
            allHiddenApps.close();
            return appInfoList;
        }
        PackageManager pm = context.getPackageManager();
        int hiddenCount = allHiddenApps.getCount();
        appInfoList = new ArrayList<SelectableAppInfo>(hiddenCount);
        try {
            int packageColumn = allHiddenApps.getColumnIndexOrThrow("package");
            int activityColumn = allHiddenApps.getColumnIndexOrThrow("activity");
            do {
                String packageName = allHiddenApps.getString(packageColumn);
                String activityName = allHiddenApps.getString(activityColumn);
                SelectableAppInfo appInfo = getAppInfo(pm, packageName, activityName);
                if (appInfo != null) {
                    appInfoList.add(appInfo);
                }
            } while (allHiddenApps.moveToNext());
        } catch (IllegalArgumentException e) {
            LOG.logErrorWithTrace("error occurred when get all hidden apps list", e);
        } finally {
            allHiddenApps.close();
        }
        return appInfoList;
    }

    /**
     * The caller owns the returned cursor and must close it; getAllHiddenAppInfos does so.
     */
    public static Cursor queryHiddenAppsCursor(Context context) {
        new HiddenAppsDao(context);
        return HiddenAppsDao.queryHiddenApps();
    }

    /**
     * Reads stored rows without asking PackageManager, so uninstalled apps are included, and
     * returns null for an empty table. Only a stored rootHidden value of 1 counts as hidden with
     * root.
     */
    public static List<HiddenApp> getHiddenApps(Context context) {
        new HiddenAppsDao(context);
        Cursor hiddenAppsCursor = HiddenAppsDao.queryHiddenApps();
        if (hiddenAppsCursor.getCount() <= 0) {
            hiddenAppsCursor.close();
            return null;
        }
        List<HiddenApp> hiddenApps = new ArrayList<HiddenApp>();
        try {
            if (hiddenAppsCursor.moveToFirst()) {
                int packageColumn = hiddenAppsCursor.getColumnIndexOrThrow("package");
                int activityColumn = hiddenAppsCursor.getColumnIndexOrThrow("activity");
                int labelColumn = hiddenAppsCursor.getColumnIndexOrThrow("label");
                int rootHiddenColumn = hiddenAppsCursor.getColumnIndexOrThrow("rootHidden");
                do {
                    String packageName = hiddenAppsCursor.getString(packageColumn);
                    String activityName = hiddenAppsCursor.getString(activityColumn);
                    int rootHidden = hiddenAppsCursor.getInt(rootHiddenColumn);
                    String label = hiddenAppsCursor.getString(labelColumn);
                    HiddenApp hiddenApp = new HiddenApp(packageName, activityName, rootHidden == 1);
                    hiddenApp.label = label;
                    hiddenApps.add(hiddenApp);
                } while (hiddenAppsCursor.moveToNext());
            }
        } finally {
            hiddenAppsCursor.close();
        }
        return hiddenApps;
    }

    /**
     * Only the row count matters; the selected columns and the ordering do not change the result.
     * Package and activity are passed as bound arguments.
     */
    public static boolean isAppHidden(Context context, String packageName, String activityName) {
        new HiddenAppsDao(context);
        SQLiteDatabase db = AppDatabaseManager.instance.getReadableDatabase();
        final StringBuilder sb = new StringBuilder();
        sb.append("package=?");
        sb.append(" AND activity=?");
        Cursor c = db.query("hidden_apps_v1", new String[]{"_id", "package",
                        "activity", "label", "icon", "rootHidden"},
                sb.toString(), new String[]{packageName, activityName}, null, null,
                "hiddenTime DESC");
        boolean hidden = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return hidden;
    }

    /**
     * Closes the database handed out by AppDatabaseManager.instance.
     */
    public static void closeDatabase(Context context) {
        new HiddenAppsDao(context);
        AppDatabaseManager.instance.getReadableDatabase().close();
    }


    public static boolean setAppHidden(Context context, SelectableAppInfo appInfo, boolean useRoot) {
        List<SelectableAppInfo> appInfoList = new ArrayList<SelectableAppInfo>(1);
        appInfoList.add(appInfo);
        return setAppsHidden(context, appInfoList, useRoot);
    }

    /**
     * In root mode it stops at the first activity that cannot be disabled and returns false with
     * no broadcast, while the activities already handled stay disabled and recorded. Example: with
     * three apps where the second fails, the first stays hidden and the call returns false.
     * Without root nothing is disabled and the call returns true.
     */
    public static boolean setAppsHidden(Context context, List<SelectableAppInfo> appInfoList, boolean useRoot) {
        Set<String> hiddenPackages = new HashSet<String>();
        new HiddenAppsDao(context);
        new RecentAppsDao(context);
        boolean success = false;
        hide:
        {
            if (useRoot) {
                ComponentToggler componentToggler = new ComponentToggler(context);
                for (SelectableAppInfo appInfo : appInfoList) {
                    boolean disabled = ComponentToggler.setComponentState(false, appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                    // When the fake-su preference is set, a failed disable counts as success, so
                    // the app is still recorded as hidden.
                    if (AppPreferences.isFakeSuShellExec(componentToggler.appContext)) {
                        disabled = true;
                    }
                    if (!disabled) {
                        // Leaving the labeled block skips success = true, so the broadcast and
                        // backup below do not run.
                        break hide;
                    }
                    hiddenPackages.add(appInfo.activityInfo.packageName);
                    HiddenAppsDao.insertHiddenApp(appInfo, useRoot);
                    RecentAppsDao.deleteRecentApp(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                }
            } else {
                for (SelectableAppInfo appInfo : appInfoList) {
                    hiddenPackages.add(appInfo.activityInfo.packageName);
                    HiddenAppsDao.insertHiddenApp(appInfo, useRoot);
                    RecentAppsDao.deleteRecentApp(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                }
            }
            success = true;
        }
        if (success) {
            Intent intent = new Intent();
            intent.setAction("com.welvelix.apphider.PACKAGE_HIDDEN");
            // The set collapses duplicates, so a package appears once even when several of its
            // activities were hidden.
            intent.putExtra("hide_packages", hiddenPackages.toArray(new String[hiddenPackages.size()]));
            sendPackageBroadcast(context, intent);
            BackupHelper.getInstance();
            BackupHelper.startBackupService(context);
        }
        return success;
    }

    /**
     * In root mode it stops with false at the first activity that cannot be enabled; otherwise
     * success ends up as the result of removing the last activity's row. Without root only the
     * database changes and the result is true. With remindHideAgain, the preferences end up
     * holding the package and the last activity processed.
     */
    public static boolean setAppsUnhidden(Context context, String packageName, String[] activityNames, boolean useRoot, boolean remindHideAgain) {
        new HiddenAppsDao(context);
        new RecentAppsDao(context);
        boolean success;
        if (useRoot) {
            ComponentToggler componentToggler = new ComponentToggler(context);
            success = true;
            for (String activityName : activityNames) {
                if (!componentToggler.enableComponent(packageName, activityName)) {
                    success = false;
                    break;
                }
                RecentAppsDao.insertRecentApp(packageName, activityName);
                success = HiddenAppsDao.removeHiddenApp(packageName, activityName);
                if (remindHideAgain) {
                    AppPreferences.setHideAgainRemindPackage(context, packageName);
                    AppPreferences.setHideAgainRemindActivity(context, activityName);
                }
            }
        } else {
            for (String activityName : activityNames) {
                RecentAppsDao.insertRecentApp(packageName, activityName);
                HiddenAppsDao.removeHiddenApp(packageName, activityName);
            }
            success = true;
        }
        if (success) {
            Intent intent = new Intent();
            intent.setAction("com.welvelix.apphider.PACKAGE_UNHIDDEN");
            // A single package is sent because every activity here belongs to packageName.
            intent.putExtra("unhide_packages", new String[]{packageName});
            sendPackageBroadcast(context, intent);
            BackupHelper.getInstance();
            BackupHelper.startBackupService(context);
        }
        return success;
    }

    /**
     * Sends two copies of the intent, each limited by setPackage to one receiver package: this app
     * and the companion launcher.
     */
    private static void sendPackageBroadcast(Context context, Intent intent) {
        Intent ownIntent = new Intent(intent);
        ownIntent.setPackage(context.getPackageName());
        context.sendBroadcast(ownIntent);
        Intent launcherIntent = new Intent(intent);
        launcherIntent.setPackage("dcmobile.welvelix.launcher");
        context.sendBroadcast(launcherIntent);
    }

    /**
     * Removes only the row for activityNames[0], so the array needs at least one element; always
     * returns true.
     */
    public static boolean removeUninstalledAppInfo(Context context, String packageName, String[] activityNames) {
        Log.d("AppHost", "=> remove uninstall apps info from DB " + packageName);
        new HiddenAppsDao(context);
        for (int i = 0; i <= 0; i++) {
            HiddenAppsDao.removeHiddenApp(packageName, activityNames[0]);
        }
        return true;
    }

    /**
     * Returns null rather than an empty list when the query throws, so callers must check for
     * null.
     */
    public static List<ResolveInfo> queryActivities(PackageManager pm, Intent launchIntent) {
        List<ResolveInfo> activities = null;
        try {
            activities = pm.queryIntentActivities(launchIntent, 0);
        } catch (Exception e) {
            LOG.logErrorWithTrace("exception happens when queryIntentActivities", e);
        }
        return activities;
    }

    /**
     * Targets every package that can handle the home intent. killBackgroundProcesses needs the
     * KILL_BACKGROUND_PROCESSES permission and leaves foreground processes running.
     */
    public static void killAllHomeApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> activities = queryActivities(pm, intent);
        if (activities != null) {
            for (ResolveInfo info : activities) {
                am.killBackgroundProcesses(info.activityInfo.packageName);
            }
        }
    }

    /**
     * selected plays no part in equals or hashCode, so a selected copy and an unselected copy of
     * one activity are equal.
     */
    public static final class SelectableAppInfo extends HiddenAppHelper.AppInfo {
        public boolean selected = false;

        public SelectableAppInfo(PackageManager packageManager, ActivityInfo activityInfo) {
            super(packageManager, activityInfo);
        }

        public final String getKey() {
            // Format is package, then "##", then activity name, for example
            // com.example.app##com.example.app.MainActivity.
            return activityInfo.packageName + "##" + activityInfo.name;
        }
    }

    public static class AppInfo {
        public final ActivityInfo activityInfo;
        private final PackageManager packageManager;
        private final File sourceFile;
        private String label;
        private Drawable icon;
        private boolean iconLoaded;
        private String sortLabel;

        public AppInfo(PackageManager packageManager, ActivityInfo activityInfo) {
            this.packageManager = packageManager;
            this.activityInfo = activityInfo;
            // The APK file is kept so that later calls can check whether the package still exists
            // before loading its resources.
            this.sourceFile = new File(activityInfo.applicationInfo.sourceDir);
        }

        public final String getLabel() {
            if (this.label == null)
                resolveLabel();
            return this.label;
        }

        public final String getSortLabel() {
            if (this.sortLabel == null)
                resolveLabel();
            return this.sortLabel;
        }

        /**
         * Returns defaultIcon when the package file is gone. The first load stores the icon
         * without setting iconLoaded. A later call with a cached icon reloads it once and then
         * marks it loaded; if the file has since disappeared, that call returns defaultIcon.
         */
        public final Drawable getIcon(Drawable defaultIcon) {
            if (icon == null) {
                if (this.sourceFile.exists()) {
                    this.icon = activityInfo.loadIcon(packageManager);
                    return this.icon;
                }
                this.iconLoaded = false;
            } else {
                if (this.iconLoaded) {
                    return this.icon;
                }
                if (this.sourceFile.exists()) {
                    this.iconLoaded = true;
                    this.icon = activityInfo.loadIcon(packageManager);
                    return this.icon;
                }
            }
            return defaultIcon;
        }


        /**
         * The body runs again while iconLoaded is false even if a label exists. When the package
         * file is missing, both label and sort key fall back to the package name. Otherwise the
         * sort key is TextHelper.toSortKey upper-cased in the default locale. An empty sort key
         * becomes a single space.
         */
        public final void resolveLabel() {
            if ((this.label == null) || (!this.iconLoaded)) {
                if (!this.sourceFile.exists()) {
                    this.iconLoaded = false;
                    this.label = this.activityInfo.packageName;
                    this.sortLabel = this.label;
                } else {
                    // iconLoaded is shared with getIcon, so after this point a cached icon is
                    // returned there without reloading.
                    iconLoaded = true;
                    CharSequence cs = activityInfo.loadLabel(packageManager);
                    if (cs != null) {
                        this.label = cs.toString();
                    } else {
                        this.label = activityInfo.packageName;
                    }
                    this.sortLabel = TextHelper.toSortKey(this.label).toUpperCase(Locale.getDefault());
                }
                if (TextUtils.isEmpty(this.sortLabel)) {
                    this.sortLabel = " ";
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof AppInfo)) {
                return false;
            }

            AppInfo appInfo = (AppInfo) obj;
            // Identity is package plus activity name only, matching hashCode. AppIconManager's
            // maps key on this, and removeHiddenApps uses it through contains.
            return (activityInfo.packageName.equals(appInfo.activityInfo.packageName))
                    && (activityInfo.name.equals(appInfo.activityInfo.name));
        }

        @Override
        public int hashCode() {
            // Multiplies the two hashes, so equal objects get equal codes; an overflow simply
            // wraps around.
            return activityInfo.packageName.hashCode() * activityInfo.name.hashCode();
        }
    }

    /**
     * Tells this app and the launcher package that the app's own launcher entry changed (another
     * launcher alias is enabled), so they reload their app lists.
     */
    public static void onLauncherAliasChanged(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.welvelix.apphider.PACKAGE_RELOAD");
        sendPackageBroadcast(context, intent);
    }
}
