/*
 * Builds a non-cancelable confirmation dialog whose formatted message can contain clickable links;
 * accepting hands the hosting activity to LauncherHelper.openLauncherSettings.
 */
package com.welvelix.apphider.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.LauncherHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public final class ConfirmActionDialogFragment extends BaseDialogFragment {

    /**
     * With setCancelable(false), back presses and outside touches do not dismiss the dialog, so
     * the user must pick one of the two buttons.
     */
    public static ConfirmActionDialogFragment newInstance() {
        ConfirmActionDialogFragment frag = new ConfirmActionDialogFragment();
        frag.setCancelable(false);

        return frag;
    }

    @Override
    public final void onStart() {
        // super.onStart() runs first because the view lookup below goes through getDialog(), which
        // must already hold the dialog built by onCreateDialog.
        super.onStart();

        // Make the links in the message clickable
        TextView textView = (TextView) getDialog().findViewById(R.id.u7);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final Dialog onCreateDialog() {
        final Builder builder = new Builder(getContext())
                .setTitle(R.string.x8);

        // The message resource is a format string, and the second resource is substituted as its
        // argument before the text is assigned.
        String text = getString(R.string.ga, getString(R.string.w0));
        builder.message = text;

        return builder.setPositiveButton(R.string.tp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LauncherHelper.openLauncherSettings(getActivity());
                    }
                })
                .setNegativeButton(R.string.cc, null)
                .create();
    }
}
