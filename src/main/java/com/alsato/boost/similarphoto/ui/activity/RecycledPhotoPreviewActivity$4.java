package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class RecycledPhotoPreviewActivity$4 extends AnimatorListenerAdapter {
    final RecycledPhotoPreviewActivity activity;
    
    RecycledPhotoPreviewActivity$4(final RecycledPhotoPreviewActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Runs after the show animation. It marks the container visible and allows the next toggle.
     */
    public final void onAnimationEnd(final Animator animator) {
        this.activity.controlsVisible = true;
        this.activity.animating = false;
    }
}
