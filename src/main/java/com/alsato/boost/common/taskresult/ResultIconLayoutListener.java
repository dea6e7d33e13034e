/*
 * Animates the result icon from where the launching screen showed it into the header icon slot.
 * The first global layout only moves resultIcon to the recorded Y; each later callback builds and
 * starts a 500 ms animation that moves and scales the icon onto the target while fading the
 * content view, with IconAnimatorListener handling start and end.
 */
package com.alsato.boost.common.taskresult;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welvelix.common.util.ActivityUtils;

final class ResultIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final TaskResultActivity taskResultActivity;
    final ImageView targetView;

    @Override
    public final void onGlobalLayout(){
        if (!ResultIconLayoutListener.this.positioned) {
            // The recorded Y is a screen coordinate, so the status bar height is subtracted; a
            // recorded 900 with a 60 px status bar puts the icon at 840.
            taskResultActivity.resultIcon.setY(taskResultActivity.getIntent().getIntExtra("result_view_y", 0) - ActivityUtils.getStatusBarHeight(taskResultActivity));
            ResultIconLayoutListener.this.positioned = true;

        } else {
            int[] imageViewLocation = new int[2];
            targetView.getLocationInWindow(imageViewLocation);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(taskResultActivity.resultIcon, View.X, new float[]{taskResultActivity.resultIcon.getX(), (float) imageViewLocation[0]});
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(taskResultActivity.resultIcon, View.Y, new float[]{taskResultActivity.resultIcon.getY(), (float) (imageViewLocation[1] - ActivityUtils.getStatusBarHeight(taskResultActivity))});

            // Width ratio of target to icon; a 48 px header icon and a 96 px result icon give 0.5,
            // applied to both axes.
            float targetScale = (float) targetView.getWidth() / (float) taskResultActivity.resultIcon.getWidth();
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(taskResultActivity.resultIcon, View.SCALE_X, new float[]{targetScale});
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(taskResultActivity.resultIcon, View.SCALE_Y, new float[]{targetScale});

            // A top-left pivot makes the shrinking icon keep its top-left corner on the animated X
            // and Y, so it lands on the target's corner.
            taskResultActivity.resultIcon.setPivotX(0.0F);
            taskResultActivity.resultIcon.setPivotY(0.0F);

            ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(taskResultActivity.contentView, View.ALPHA, new float[]{1.0F, 0.0F});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY, contentAlpha);
            animatorSet.setDuration(500L);
            animatorSet.addListener(new IconAnimatorListener(this));
            animatorSet.start();
        }
    }

    private boolean positioned;

    ResultIconLayoutListener(TaskResultActivity taskResultActivity, ImageView targetView){
        this.taskResultActivity = taskResultActivity;
        this.targetView = targetView;
        this.positioned = false;
    }
}
