/*
 * Debug title-bar action that shows the RAM demo seek bar and sets it to the current used-memory
 * percentage, so the first drag starts from the real value. It then marks the demo visible in
 * PhoneBoostManager; EntryHideSeekBarListener reverses that.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.view.View;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.welvelix.common.ui.view.TitleBar;

final class EntryRamDemoAction implements TitleBar.OnTitleButtonClickListener {

    final EntryFragment fragment;

    EntryRamDemoAction(EntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTitleButtonClick() {
        fragment.seekBarContainer.setVisibility(View.VISIBLE);

        MemoryInfo memoryInfo = PhoneBoostManager.getInstance(fragment.getContext()).memoryBoostManager.getMemoryInfo();
        fragment.seekBar.setProgress(memoryInfo.getUsedPercent());

        PhoneBoostManager.getInstance(fragment.getContext()).setVisible(true);
    }
}
