package com.welvelix.common.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.apphider.R;

/**
 * Asks the user to rate the app with one to five stars. The rate button stays off until a star is
 * picked; pressing it hands the number of stars to {@link #onStarsRated(int)}. "Later" just
 * closes the dialog.
 */
public abstract class BaseRateStarsDialogFragment extends BaseDialogFragment<FragmentActivity> {

    /** Called with the stars picked (1 to 5) when the user presses the rate button. */
    public abstract void onStarsRated(int stars);

    /** The app name shown in the question. */
    public abstract String getAppName();

    @Override
    public Dialog createDialog() {
        View view = View.inflate(getContext(), R.layout.th_dialog_rate_stars, null);
        TextView messageView = (TextView) view.findViewById(R.id.th_tv_rate_stars_message);
        messageView.setText(getString(R.string.th_rate_stars_message, getAppName()));
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.th_rb_rate_stars);

        final AlertDialog dialog = new Builder(getContext())
                .setCustomView(view)
                .setPositiveButton(R.string.th_rate_stars_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onStarsRated(Math.round(ratingBar.getRating()));
                    }
                })
                .setNegativeButton(R.string.th_rate_stars_later, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Buttons exist only once the dialog is shown.
                final Button rateButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                rateButton.setEnabled(ratingBar.getRating() >= 1);
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                        rateButton.setEnabled(rating >= 1);
                    }
                });
            }
        });
        return dialog;
    }
}
