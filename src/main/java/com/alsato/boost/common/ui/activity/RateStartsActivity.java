/*
 * Activity whose only content is the rate-stars dialog. First creation shows the nested fragment,
 * and that fragment finishes the activity when the dialog is dismissed, so closing the dialog
 * closes the screen.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

public class RateStartsActivity extends ExitOnStopActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }

        try {
            // The fragment manager throws IllegalStateException if state was already saved; the
            // exception is dropped, and then no dialog is shown.
            new RateStarsDialogFragment().show(getSupportFragmentManager(), "GvRateStarsDialogFragment");
        } catch (IllegalStateException e) {
            //ignored
        }
    }

    public static final class RateStarsDialogFragment extends com.alsato.boost.main.ui.rate.RateStarsDialogFragment {
        @Override
        public final void onDismiss(DialogInterface di) {
            // Finishes before super.onDismiss, while getActivity still returns the host.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            
            super.onDismiss(di);
        }
    }
}
