/*
 * Tests the star rating prompt. openPrompt starts RateStartsActivity, finds the dialog fragment,
 * and keeps its positive button and rating bar. rate sets the stars, presses the button, and
 * returns whatever was started. Five stars are expected to open the store page and four a chooser
 * around a feedback mail; either way the prompt is marked never to show again and its screen
 * finishes.
 */
package com.alsato.boost.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RatingBar;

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
public class RateStartsActivityTest {
    /**
     * Set by openPrompt, which each test must call before rate.
     */
    private RateStartsActivity activity;
    private Button rateButton;
    private RatingBar ratingBar;

    private void openPrompt() {
        // Started the way the task result page starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateStartsActivity.class);
        activity = Robolectric.buildActivity(RateStartsActivity.class, intent).setup().get();
        // Runs the fragment transaction so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GvRateStarsDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        rateButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ratingBar = (RatingBar) dialog.findViewById(R.id.th_rb_rate_stars);
    }

    private Intent rate(int stars) {
        ratingBar.setRating(stars);
        rateButton.performClick();
        // Lets work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Either way the prompt is not offered again and its screen closes.
        assertTrue(AppSettings.isRateNeverShow(activity));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOpenTheStorePageAndEndThePrompt() {
        openPrompt();
        // No star picked yet: nothing to rate.
        assertFalse(rateButton.isEnabled());

        Intent store = rate(5);

        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's own package name with the market scheme.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void fourStarsOpenAFeedbackMail() {
        openPrompt();

        Intent chooser = rate(4);

        // The mail is wrapped in a chooser, so the actual SENDTO intent is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Only the start of the subject is fixed; whatever follows the third opening bracket may
        // vary.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[AppHider][2.4.9]["));
    }
}
