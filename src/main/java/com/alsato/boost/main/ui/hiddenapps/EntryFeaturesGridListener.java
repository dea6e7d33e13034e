/*
 * Routes taps on the entry screen's feature grid to the matching activity and logs each launch
 * with the source tag "EntryGrid". A tap that comes less than one second after the last accepted
 * tap is dropped, so a double tap starts only one activity. Ids other than 2 to 5 still update the
 * timestamp but open nothing.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.content.Intent;
import android.os.SystemClock;

import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.AnalyticsHelper;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.main.ui.view.FeaturesGridView;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;

final class EntryFeaturesGridListener implements FeaturesGridView.FeaturesGridListener {

    final EntryFragment fragment;

    /**
     * Elapsed-realtime of the last accepted tap; it starts at zero, so the first tap passes unless
     * the clock reads under one second.
     */
    private long lastClickTime;

    EntryFeaturesGridListener(EntryFragment fragment) {
        this.fragment = fragment;
        this.lastClickTime = 0;
    }

    @Override
    public final void onFeatureClicked(int id) {
        long timestamp = SystemClock.elapsedRealtime();
        // The timestamp >= lastClickTime check keeps a clock value below the stored one from
        // counting as a double tap; e.g. with last 5000, a tap at 5600 is dropped and a tap at
        // 6000 is accepted.
        if (timestamp >= lastClickTime && timestamp - lastClickTime < 1000L) {
            return;
        }

        lastClickTime = timestamp;

        if (id == 2) {
            Intent intent = new Intent(fragment.getContext(), ScanMemoryActivity.class);
            fragment.startActivity(intent);

            AnalyticsHelper.logEnter("memory_boost", "EntryGrid");
        } else if (id == 3) {
            Intent intent = new Intent(fragment.getContext(), CpuCoolerActivity.class);
            fragment.startActivity(intent);

            AnalyticsHelper.logEnter("cpu_cooler", "EntryGrid");
        } else if (id == 4) {
            Intent intent = new Intent(fragment.getContext(), BatterySaverLandingActivity.class);
            fragment.startActivity(intent);

            AnalyticsHelper.logEnter("battery_saver", "EntryGrid");
        } else if (id == 5) {
            Intent intent = new Intent(fragment.getContext(), AppManagerActivity.class);
            fragment.startActivity(intent);

            AnalyticsHelper.logEnter("app_manager", "EntryGrid");
        }
    }
}
