package com.alsato.boost.similarphoto.ui.view;

import android.animation.ObjectAnimator;

/**
 * Starts the scan animation, replacing any running one; needs the view laid out, since a height of
 * 0 makes the start value negative.
 */
public final class PreparingScanView$2 implements Runnable {
    final PreparingScanView view;

    public PreparingScanView$2(PreparingScanView preparingScanView) {
        this.view = preparingScanView;
    }

    @Override
    public final void run() {
        // Listeners are dropped before end() so the old animator's end callbacks don't fire.
        if (this.view.scanAnimator != null) {
            this.view.scanAnimator.removeAllListeners();
            this.view.scanAnimator.end();
        }
        PreparingScanView preparingScanView = this.view;
        PreparingScanView preparingScanView2 = this.view;
        // Starts one line height above the bottom so the line stays fully visible, then moves to
        // 0.
        preparingScanView.scanAnimator = ObjectAnimator.ofInt(preparingScanView2, PreparingScanView.scanLineYProperty, new int[]{this.view.getHeight() - this.view.scanLineDrawable.getIntrinsicHeight(), 0});
        this.view.scanAnimator.setDuration(2000L);
        // REVERSE and INFINITE: runs back and forth every 2 seconds until cancelled.
        this.view.scanAnimator.setRepeatMode(2);
        this.view.scanAnimator.setRepeatCount(-1);
        this.view.scanAnimator.start();
    }
}
