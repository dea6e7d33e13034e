/*
 * Rating dialog that reports when it is shown and reacts once stars are chosen. It stops future
 * prompts, then sends five-star raters to the app's store page and everyone else to a feedback
 * email, tracking each branch as an event.
 */
package com.alsato.boost.main.ui.rate;

import android.app.Activity;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.utils.AppHelper;
import com.welvelix.apphider.R;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.track.EventTracker;
import com.welvelix.common.ui.dialog.BaseRateStarsDialogFragment;

public class RateStarsDialogFragment extends BaseRateStarsDialogFragment {

    public static RateStarsDialogFragment newInstance() {
        return new RateStarsDialogFragment();
    }

    @Override
    public final void onStart() {
        super.onStart();
        CallbackRegistry.getInstance().sendEvent("shown_rate_stars", null);
    }

    @Override
    public final void onStarsRated(int stars) {
        Activity activity = getActivity();
        assert activity != null;
        // Set before branching, so any rating, high or low, stops the prompt from coming back.
        AppSettings.setRateNeverShow(activity);
        // Only 5 stars lead to the store; 1 to 4 lead to feedback.
        if (stars >= 5) {
            EventTracker.openAppInMarket(activity, activity.getPackageName(), null, null, null, true);
            CallbackRegistry.getInstance().sendEvent("click_rate_stars_5", null);
        } else {
            AppHelper.sendFeedbackEmail(getActivity());
            CallbackRegistry.getInstance().sendEvent("click_rate_stars_not_5", null);
        }
    }

    @Override
    public final String getAppName() {
        return getString(R.string.ah);
    }
}
