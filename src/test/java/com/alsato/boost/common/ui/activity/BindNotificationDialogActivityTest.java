/*
 * Starts BindNotificationDialogActivity through its start helper. It checks that the activity
 * shows a non-cancelable dialog fragment and finishes once the dialog's negative button is
 * pressed.
 */
package com.alsato.boost.common.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindNotificationDialogActivityTest {

    @Test
    public void showsOnlyTheDialogAndFinishesWhenItIsDismissed() {
        // Started the way the developer console and the result page start it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BindNotificationDialogActivity.start(caller);
        // The activity is built from the intent the start helper issued, so whatever that intent
        // carries is part of the test.
        BindNotificationDialogActivity activity = Robolectric.buildActivity(BindNotificationDialogActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Runs the fragment transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("BindNotificationDialogFragment");
        assertNotNull(fragment);
        // Not cancelable, so back or a tap outside cannot close it, and its buttons are the only
        // way out.
        assertFalse(fragment.isCancelable());
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
