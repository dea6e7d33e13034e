/*
 * Handles taps on the entry screen's primary button by opening ScanMemoryActivity and logging a
 * memory_boost entry tagged "EntryPrimaryButton". The grid's id 2 opens the same screen, but with
 * a different source tag.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.content.Intent;

import com.alsato.boost.common.AnalyticsHelper;
import com.alsato.boost.main.ui.view.PrimaryButton;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;

final class EntryPrimaryButtonListener implements PrimaryButton.PrimaryButtonListener {

    final EntryFragment fragment;

    EntryPrimaryButtonListener(EntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPrimaryButtonClicked() {
        Intent intent = new Intent(fragment.getContext(), ScanMemoryActivity.class);
        fragment.startActivity(intent);

        AnalyticsHelper.logEnter("memory_boost", "EntryPrimaryButton");
    }
}
