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

import com.alsato.boost.common.ui.activity.FingerprintPinActivity;
import com.alsato.boost.common.ui.activity.PinCodeActivity;
import com.alsato.boost.main.ui.presenter.HiddenAppsPresenter;
import com.welvelix.apphider.core.task.HiddenAppsLoader;
import com.welvelix.apphider.core.task.RestoreDataTask;
import com.welvelix.apphider.ui.activities.AppHiderChooseLockPinActivity;
import com.welvelix.apphider.ui.activities.AppHiderDeveloperActivity;
import com.welvelix.apphider.db.AppDatabaseManager;
import com.welvelix.common.FileUtil;
import com.welvelix.common.ThLogger;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * Test input: launchable apps installed into Robolectric's package manager, and a fresh database
 * handle for each test (the helper is a static that outlives the per-test Application).
 */
public final class TestApps {
    static {
        // Until MainApplication joins, register the logger tags it registers for these classes
        // (the same tags, passed through), before the classes load.
        ThLogger.registerTag(AppHiderDeveloperActivity.class, "261F1F2C360313152B0A123A0B19170A1D253C131F11061B1D");
        ThLogger.registerTag(AppHiderChooseLockPinActivity.class, "261F1F2C360313152C070B3014132B000C0F0F0E18260C1B0D290E021E");
        ThLogger.registerTag(HiddenAppsLoader.class, "2B000E00170E12030A01252F1705261C160A3C33171404");
        ThLogger.registerTag(RestoreDataTask.class, "350A1C10301513250E0C0F2A1737141601070B06050C");
        ThLogger.registerTag(HiddenAppsPresenter.class, "2F060B003A0937171F1C342D020502011B012D");
        ThLogger.registerTag(PinCodeActivity.class, "250E1C011C0F19081C0A2830041D370601253C131F11061B1D");
        ThLogger.registerTag(FingerprintPinActivity.class, "2400010236151B2B000C0F1E04020E19061026");
    }

    private TestApps() {
    }

    /**
     * A fresh database handle and an empty external storage at one fixed place (BackupHelper keeps
     * the storage path it saw first in a static, as on a device where it never changes).
     */
    public static void resetDatabase() {
        AppDatabaseManager.instance = null;
        File storage = new File("target/test-external-storage").getAbsoluteFile();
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
