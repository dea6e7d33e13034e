/*
 * Robolectric tests of AppManagerActivity with three fake installed packages. setUp writes an APK
 * file of a chosen size for each package and registers it with the shadow package manager, so the
 * screen has real file sizes to show. Each test builds the activity, waits in loadedList until
 * three rows are attached, then works through a row's check box or the row itself and a confirm
 * dialog. It checks the intent started or the file written. Rows are expected in name order, so
 * index 0 is Atlas and index 1 is Music.
 */
package com.alsato.boost.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.appmanager.business.AppBackupHelper;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.welvelix.apphider.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app manager screen started the way the boost home grid starts it, with three user apps whose
 * APK files the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // By size the order would be Atlas, Notes, Music, but by name it is Atlas, Music, Notes;
        // the tests depend on the name order.
        install("com.example.notes", "Notes", 3000);
        install("com.example.atlas", "Atlas", 1000);
        install("com.example.music", "Music", 100_000);
    }

    private void install(String packageName, String label, int apkBytes) throws IOException {
        // Each APK is a file of apkBytes zero bytes in the app's files directory. Its path becomes
        // sourceDir, which is why the backup test can expect a copy of exactly 1000 bytes for
        // Atlas.
        File apk = new File(context.getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkBytes]);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // nonLocalizedLabel supplies the label without a string resource; the backup test expects
        // a file named from this label and the 1.0 version, Atlas_1.0.apk.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.sourceDir = apk.getAbsolutePath();
        // installPackage makes the package visible to queries made through the shadow package
        // manager.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * Polls up to 500 times, sleeping 10 ms between rounds so that other threads can progress, and
     * returns as soon as the list under R.id.app_manager_list holds three rows.
     */
    private RecyclerView loadedList(AppManagerActivity activity) throws InterruptedException {
        View content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A RecyclerView attaches its rows during layout, so measuring and laying out the
            // content by hand at 480 by 800 px is what lets getChildCount reach 3.
            content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 480, 800);
            RecyclerView list = activity.findViewById(R.id.app_manager_list);
            if (list != null && list.getChildCount() == 3) {
                return list;
            }
            Thread.sleep(10);
        }
        // About five seconds of polling without three rows fails the test.
        throw new AssertionError("app list did not load");
    }

    @Test
    public void uninstallAsksFirstThenStartsSystemUninstallForTheChosenApp() throws Exception {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(context, AppManagerActivity.class)).setup().get();
        RecyclerView list = loadedList(activity);

        // The first tab lists by name, each row with its size.
        View first = list.getChildAt(0);
        // Row 0 is Atlas, first by name, and its size text must not be empty.
        assertEquals("Atlas", ((TextView) first.findViewById(R.id.app_manager_item_name)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.app_manager_item_size)).getText().length() > 0);

        // Once the check box is ticked, the button under R.id.cj must be enabled.
        first.findViewById(R.id.app_manager_item_check).performClick();
        assertTrue(((CheckBox) first.findViewById(R.id.app_manager_item_check)).isChecked());
        Button uninstall = activity.findViewById(R.id.cj);
        assertTrue(uninstall.isEnabled());
        uninstall.performClick();
        // idle runs posted work, so the dialog fragment has been added before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing starts before the user confirms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The confirm dialog is found by its fragment tag, and clicking its positive button
        // confirms.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("uninstall_confirm_dialog");
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, exactly one activity starts: an ACTION_DELETE intent carrying the
        // package URI of the checked app, with nothing after it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:com.example.atlas", started.getData().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backupAsksFirstThenCopiesTheApkAndShowsTheFolder() throws Exception {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(context, AppManagerActivity.class)).setup().get();
        RecyclerView list = loadedList(activity);
        // Row 0 is Atlas again; the button under R.id.bm leads to the dialog tagged
        // backup_confirm_dialog.
        list.getChildAt(0).findViewById(R.id.app_manager_item_check).performClick();
        activity.findViewById(R.id.bm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("backup_confirm_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result dialog may appear only later, so this polls up to 500 times, 10 ms apart. If
        // it never appears, result stays null and the dereference below fails the test.
        DialogFragment result = null;
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("backup_apk_result_dialog");
        }

        // The copy keeps the source size of 1000 bytes, and the dialog text under R.id.su must
        // equal string b6 formatted with the backup folder path.
        assertEquals(1000, new File(AppBackupHelper.getBackupDirPath(), "Atlas_1.0.apk").length());
        assertEquals(activity.getString(R.string.b6, AppBackupHelper.getBackupDirPath()),
                ((TextView) result.getDialog().findViewById(R.id.su)).getText().toString());
    }

    @Test
    public void detailsOpensTheSystemSettingsOfTheApp() throws Exception {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(context, AppManagerActivity.class)).setup().get();
        // Clicking row 1, which is Music in name order, opens the dialog tagged app_detail_dialog.
        loadedList(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("app_detail_dialog");
        // A click on the view under R.id.x4 in that dialog must start the system's application
        // details settings for com.example.music.
        detail.getDialog().findViewById(R.id.x4).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.example.music", started.getData().toString());
    }
}
