/*
 * Wraps a platform ProgressDialog that shows an indeterminate spinner with a fixed message, inside
 * a fragment the user cannot cancel.
 */
package com.welvelix.apphider.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.welvelix.apphider.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public final class ProgressDialogFragment2 extends BaseDialogFragment {

    public static ProgressDialogFragment2 newInstance() {
        ProgressDialogFragment2 frag = new ProgressDialogFragment2();
        frag.setCancelable(false);

        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.rh));
        // Indeterminate mode shows continuous animation with no percentage, since no progress
        // value is ever set.
        progressDialog.setIndeterminate(true);

        return progressDialog;
    }
}
