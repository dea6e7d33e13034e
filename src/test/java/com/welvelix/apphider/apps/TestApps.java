package com.welvelix.apphider.apps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvelix.apphider.db.AppDatabaseManager;
import com.welvelix.common.FileUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * Test input: launchable apps installed into Robolectric's package manager, and a fresh database
 * handle for each test (the helper is a static that outlives the per-test Application).
 */
public final class TestApps {
    private TestApps() {
    }

    /**
     * A fresh database handle and an empty external storage where the start first saw it
     * (BackupHelper keeps that path in a static, as on a device where it never changes), with the
     * services that the start itself started cleared.
     */
    public static void resetDatabase() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppDatabaseManager.instance = null;
        File storage;
        try {
            java.lang.reflect.Field root = BackupHelper.class.getDeclaredField("rootBackupPath");
            root.setAccessible(true);
            storage = new File((String) root.get(null)).getParentFile();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FileUtil.delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    /**
     * Installs package pkg with one launcher activity pkg.Main labelled label.
     */
    public static ComponentName installLauncherApp(Context context, String pkg, String label) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pkg;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        File apk = new File(context.getFilesDir(), pkg + ".apk");
        try {
            apk.getParentFile().mkdirs();
            apk.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        packageInfo.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(pm).installPackage(packageInfo);
        ActivityInfo activityInfo = shadowOf(pm).addActivityIfNotPresent(component);
        activityInfo.nonLocalizedLabel = label;
        activityInfo.exported = true;
        activityInfo.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(pm).getInternalMutablePackageInfo(pkg).activities = new ActivityInfo[]{activityInfo};
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
        return component;
    }

    public static HiddenAppHelper.SelectableAppInfo appInfo(Context context, ComponentName component) {
        return HiddenAppHelper.getAppInfo(context.getPackageManager(), component.getPackageName(),
                component.getClassName());
    }
}
