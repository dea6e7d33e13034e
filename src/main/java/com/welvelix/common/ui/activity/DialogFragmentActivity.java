package com.welvelix.common.ui.activity;

import android.os.Bundle;

import com.welvelix.common.activity.BaseActivity;

/**
 * An activity that only hosts a dialog fragment: it shows the dialog when it is created (a
 * restored activity gets the dialog back from its fragment manager) and has no content of its
 * own. The dialog finishes the activity when it is dismissed.
 */
public abstract class DialogFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showDialogFragment();
        }
    }

    /** Shows the dialog fragment this activity hosts. */
    public abstract void showDialogFragment();
}
