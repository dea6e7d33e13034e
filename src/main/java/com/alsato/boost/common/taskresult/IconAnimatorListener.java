/*
 * Tracks the icon fly animation built by ResultIconLayoutListener: at start it sets the activity's
 * isAnimating flag so onBackPressed ignores back, and at end it swaps the moving icon for the
 * header icon at its destination, hides the faded content view and clears the flag.
 */
package com.alsato.boost.common.taskresult;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class IconAnimatorListener extends AnimatorListenerAdapter{
    final ResultIconLayoutListener layoutListener;

    IconAnimatorListener(ResultIconLayoutListener layoutListener){
        this.layoutListener = layoutListener;
    }

    @Override
    public final void onAnimationStart(Animator animation){
        layoutListener.taskResultActivity.isAnimating = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation){
        layoutListener.taskResultActivity.resultIcon.setVisibility(View.GONE);
        layoutListener.targetView.setVisibility(View.VISIBLE);
        layoutListener.taskResultActivity.contentView.setVisibility(View.GONE);
        layoutListener.taskResultActivity.isAnimating = false;
    }
}
