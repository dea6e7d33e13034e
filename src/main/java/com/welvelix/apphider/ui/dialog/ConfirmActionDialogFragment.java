package com.welvelix.apphider.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.LauncherHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public final class ConfirmActionDialogFragment extends BaseDialogFragment {

    public static ConfirmActionDialogFragment newInstance() {
        ConfirmActionDialogFragment frag = new ConfirmActionDialogFragment();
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
                .setTitle(R.string.x8);

        // The template is filled with one resource string and set as plain text, with no HTML
        // parsing.
        String text = a(R.string.ga, a(R.string.w0));
        builder.message = text;

        return builder.setPositiveButton(R.string.tp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button leaves the app for the launcher settings. The
                        // negative button just dismisses.
                        LauncherHelper.openLauncherSettings(n());
                    }
                })
                .setNegativeButton(R.string.cc, null)
                .create();
    }
}
