package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class RecycledPhotoPreviewActivity$3 extends AnimatorListenerAdapter {
    final RecycledPhotoPreviewActivity activity;
    
    RecycledPhotoPreviewActivity$3(final RecycledPhotoPreviewActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Runs after the hide animation. It marks the container hidden and allows the next toggle.
     */
    public final void onAnimationEnd(final Animator animator) {
        this.activity.controlsVisible = false;
        this.activity.animating = false;
    }
}
