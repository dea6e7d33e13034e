/*
 * Drives backup and restore end to end. Hiding an app makes HiddenAppHelper start BackupService,
 * the test runs the service's onHandleIntent itself, and RestoreDataTask later reads the written
 * folder back. resetDatabase clears earlier service starts, so getNextStartedService sees only the
 * one this test causes.
 */
package com.welvelix.apphider.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.core.task.RestoreDataTask;
import com.welvelix.common.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestApps.resetDatabase();
    }

    /** Hides one app; the change asks for a backup, which the service writes. Returns its folder. */
    private File hideAppAndBackUp() {
        ComponentName a = TestApps.installLauncherApp(context, "com.example.a", "Alpha");
        HiddenAppHelper.setAppHidden(context, TestApps.appInfo(context, a), false);
        // Robolectric only records service starts, so the intent is taken from that record and
        // checked to target BackupService.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(BackupService.class.getName(), started.getComponent().getClassName());
        // The service is built with the same intent and onHandleIntent is called directly, so the
        // backup folder is written before the method returns.
        Robolectric.buildService(BackupService.class, started).create().get().onHandleIntent(started);
        return new File(AppPreferences.getBackupFolderPath(context));
    }

    /** Runs the restore as the program does and returns what it reported (null if nothing). */
    private Boolean restore() {
        final Boolean[] restored = new Boolean[1];
        RestoreDataTask task = new RestoreDataTask(context);
        // The one-element array lets the lambda store the result; it stays null if the task never
        // reports.
        task.callback = result -> restored[0] = result;
        // Runnable::run as executor makes the task's background work run on the calling thread.
        task.executeOnExecutor(Runnable::run);
        // Idling the main looper delivers the step that calls the callback, so restored[0] is set
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        HiddenAppHelper.closeDatabase(context);
        return restored[0];
    }

    @Test
    public void hidingWritesBackupAndRestoreBringsListAndPinBack() {
        AppPreferences.setLockPin(context, "pin-hash");
        // The service writes the database and the settings file.
        File folder = hideAppAndBackUp();
        assertTrue(new File(folder, "apphider.db").exists());
        assertTrue(new File(folder, "preference.json").exists());

        // Lose the data, then restore it from the backup found in storage.
        HiddenAppHelper.closeDatabase(context);
        // The database is closed before its file is deleted, and the PIN and folder path are
        // cleared. The restore must then find the backup in storage, not through the stored path.
        FileUtil.delete(context.getDatabasePath("apphider.db"));
        AppPreferences.setLockPin(context, null);
        AppPreferences.setBackupFolderPath(context, null);
        // With the file gone, getHiddenApps returns null rather than an empty list.
        assertNull(HiddenAppHelper.getHiddenApps(context));

        assertTrue(restore());
        assertEquals("pin-hash", AppPreferences.getLockPin(context));
        assertEquals("com.example.a", HiddenAppHelper.getHiddenApps(context).get(0).packageName);
    }

    @Test
    public void restoreWithoutTheSettingsFileFailsQuietly() {
        // Deleting preference.json from the freshly written backup leaves only the database file
        // in that folder.
        assertTrue(new File(hideAppAndBackUp(), "preference.json").delete());

        // Without the settings file the task reports FALSE through its callback instead of
        // throwing.
        assertEquals(Boolean.FALSE, restore());
    }
}
