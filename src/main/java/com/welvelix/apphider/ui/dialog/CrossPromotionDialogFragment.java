/*
 * Shows a non-cancelable promotion dialog with a formatted, link-enabled message; accepting asks
 * EventTracker to open a fixed package id in the app market, along with fixed tracking labels.
 */
package com.welvelix.apphider.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.welvelix.apphider.R;
import com.welvelix.common.track.EventTracker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public final class CrossPromotionDialogFragment extends BaseDialogFragment {

    public static CrossPromotionDialogFragment newInstance() {
        CrossPromotionDialogFragment frag = new CrossPromotionDialogFragment();
        // Not cancelable, so the dialog closes only through its buttons.
        frag.setCancelable(false);

        return frag;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Make the links in the message clickable
        TextView textView = (TextView) getDialog().findViewById(R.id.u7);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final Dialog onCreateDialog() {
        final Builder builder = new Builder(getContext())
                .setTitle(R.string.w3);

        // Format string g3 receives two string resources as arguments, filled in order.
        String text = getString(R.string.g3, getString(R.string.w0), getString(R.string.ah));
        builder.message = text;

        return builder.setPositiveButton(R.string.n4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package id, the three labels and the false flag are fixed literals,
                        // so every accepted prompt passes the same values to EventTracker.
                        EventTracker.openAppInMarket(getContext(),
                                "dcmobile.welvelix.launcher", "AppHiderApp", "Popup", "CrossPromotion",
                                false);
                    }
                })
                .setNegativeButton(R.string.cc, null)
                .create();
    }
}
