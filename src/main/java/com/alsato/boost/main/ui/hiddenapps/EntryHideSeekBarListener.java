/*
 * Close handler for the debug seek bar: it hides the container and tells PhoneBoostManager the
 * demo is no longer visible, undoing what EntryRamDemoAction sets.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.view.View;

import com.alsato.boost.phoneboost.PhoneBoostManager;

final class EntryHideSeekBarListener implements View.OnClickListener {

    final EntryFragment fragment;

    EntryHideSeekBarListener(EntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.seekBarContainer.setVisibility(View.GONE);
        PhoneBoostManager.getInstance(fragment.getContext()).setVisible(false);
    }
}
