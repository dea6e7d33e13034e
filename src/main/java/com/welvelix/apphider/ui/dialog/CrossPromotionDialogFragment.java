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
        frag.a(false);

        return frag;
    }

    @Override
    public final void e() {
        super.e();

        // Make the links in the message clickable
        TextView textView = (TextView) f_3.findViewById(R.id.u7);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final Dialog b() {
        final Builder builder = new Builder(l())
                .setTitle(R.string.w3);

        // The template gets two resource strings as arguments. The result is set as plain text and
        // is not parsed as HTML the way the sibling dialog's message is.
        String text = a(R.string.g3, a(R.string.w0), a(R.string.ah));
        builder.message = text;

        return builder.setPositiveButton(R.string.n4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the market listing for this package through
                        // EventTracker. The remaining literal arguments are passed along
                        // unchanged.
                        EventTracker.openAppInMarket(l(),
                                "dcmobile.welvelix.launcher", "AppHiderApp", "Popup", "CrossPromotion",
                                false);
                    }
                })
                .setNegativeButton(R.string.cc, null)
                .create();
    }
}
