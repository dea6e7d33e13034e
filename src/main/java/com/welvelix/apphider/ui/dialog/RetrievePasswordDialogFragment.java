/*
 * Asks the user, in a non-cancelable dialog, whether to start password retrieval; accepting
 * launches AppHiderRetrievePasswordActivity with an explicit intent.
 */
package com.welvelix.apphider.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvelix.apphider.R;
import com.welvelix.apphider.ui.activities.AppHiderRetrievePasswordActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public final class RetrievePasswordDialogFragment extends BaseDialogFragment {

    public static RetrievePasswordDialogFragment newInstance() {
        RetrievePasswordDialogFragment frag = new RetrievePasswordDialogFragment();
        frag.setCancelable(false);

        return frag;
    }

    @Override
    public final void onStart() {
        // Only delegates; this message gets no movement method, unlike the link-bearing dialogs.
        super.onStart();
    }

    @Override
    public final Dialog onCreateDialog() {
        final Builder builder = new Builder(getContext())
                .setTitle(R.string.j9);
        // Uses messageResId, the resource-id counterpart of the message field that the other
        // dialogs set with already resolved text.
        builder.messageResId = R.string.hg;

        return builder.setPositiveButton(R.string.tp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() and startActivity require the fragment to still be
                        // attached when the button is clicked.
                        Intent intent = new Intent(getActivity(), AppHiderRetrievePasswordActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.o8, null)
                .create();
    }
}
