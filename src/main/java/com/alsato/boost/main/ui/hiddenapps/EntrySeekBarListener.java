/*
 * Turns seek-bar moves into simulated memory readings: each position is read as a used percentage,
 * written into the shared MemoryInfo as available memory, and posted as a MemoryUsageEvent on the
 * default EventBus.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.widget.SeekBar;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.MemoryBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;

import org.greenrobot.eventbus.EventBus;

final class EntrySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final EntryFragment fragment;

    EntrySeekBarListener(EntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MemoryBoostManager memoryBoostManager = PhoneBoostManager.getInstance(fragment.getContext()).memoryBoostManager;
        // Nothing is changed or posted until the boost manager reports ready.
        if (!memoryBoostManager.ready) {
            return;
        }
        // The seek bar position is taken as the used memory percentage.
        MemoryInfo memoryInfo = memoryBoostManager.getMemoryInfo();
        // Multiplying before dividing keeps whole-percent steps; e.g. a total of 4000 at progress
        // 25 gives available 4000 - 1000 = 3000.
        memoryInfo.available = memoryInfo.total - (memoryInfo.total * progress / 100);
        EventBus.getDefault().post(new MemoryUsageEvent(memoryInfo));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
