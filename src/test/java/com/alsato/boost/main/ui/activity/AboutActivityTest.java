/*
 * Tests the about screen: the title bar text, a version label built from a string resource plus
 * the package's versionName, and a developer password dialog opened by long-pressing a view. Wrong
 * entries must keep the dialog open, leave developer access closed and start nothing. findEditText
 * walks the dialog's decor view to reach its input field.
 */
package com.alsato.boost.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.common.AppSettings;
import com.welvelix.apphider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static AboutActivity startAbout() {
        // Started the way SettingsActivity and MoreFragment start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        // setup() takes the activity to resumed, so the layout and click listeners are in place
        // before views are looked up.
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTitleBarAndTheVersion() throws Exception {
        AboutActivity activity = startAbout();

        TextView title = activity.findViewById(R.id.rc).findViewById(R.id.th_tv_title);
        assertEquals(activity.getString(R.string.a1), title.getText().toString());
        TextView version = activity.findViewById(R.id.vk);
        // The label is the about_version string, one space, then versionName; the next lines tie
        // 2.4.9 and code 130 to the package info Robolectric reads.
        assertEquals(activity.getString(R.string.about_version) + " 2.4.9", version.getText().toString());
        PackageInfo installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals("2.4.9", installed.versionName);
        assertEquals(130, installed.versionCode);
    }

    @Test
    public void developerPasswordDialogRefusesEmptyAndWrongEntries() {
        AboutActivity activity = startAbout();
        // The long press on t5 opens the dialog; idling lets the fragment transaction commit so
        // findFragmentByTag can find it.
        activity.findViewById(R.id.t5).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("developerPanelConfirmDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        EditText password = findEditText(dialog.getWindow().getDecorView());

        // An empty entry and a wrong one are both tried, with an idle after each click so any
        // posted dismissal has already run before isShowing is checked.
        for (String entry : new String[]{"", "letmein"}) {
            password.setText(entry);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
        }
        assertFalse(AppSettings.isDeveloperDoorOpened(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
