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

    @Test
    public void fiveStarsOpenTheStorePageAndEndThePrompt() {
        // Started the way the task result page starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateStartsActivity.class);
        RateStartsActivity activity = Robolectric.buildActivity(RateStartsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GvRateStarsDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        Button rateButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.th_rb_rate_stars);

        // No star picked yet: nothing to rate.
        assertFalse(rateButton.isEnabled());
        ratingBar.setRating(5);
        assertTrue(rateButton.isEnabled());
        rateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(AppSettings.isRateNeverShow(activity));
        assertTrue(activity.isFinishing());
    }
}
