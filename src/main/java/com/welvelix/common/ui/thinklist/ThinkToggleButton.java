/*
 * Draws a two-state switch whose colour follows the state at once while the thumb's place comes
 * from position, set either directly or by a short animation. setToggleOn and setToggleOff both go
 * through moveTo, which also stops any move still running.
 */
package com.welvelix.common.ui.thinklist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welvelix.apphider.R;

/**
 * A switch drawn as a rounded track with a round thumb: on puts the thumb right on the "on"
 * colour, off puts it left on the "off" colour. Moves can be animated.
 */
public class ThinkToggleButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleOn;
    /** 0 = thumb left (off) .. 1 = thumb right (on). */
    private float position;
    private ValueAnimator animator;

    public ThinkToggleButton(Context context) {
        super(context);
    }

    public ThinkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleOn(boolean animate) {
        moveTo(true, animate);
    }

    public void setToggleOff(boolean animate) {
        moveTo(false, animate);
    }

    private void moveTo(boolean on, boolean animate) {
        toggleOn = on;
        // Stops a running move so two animators never write position at the same time.
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        if (!animate) {
            position = target;
            invalidate();
            return;
        }
        // Starting from the current position lets a switch back in mid-move continue from where
        // the thumb is instead of jumping to an end.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 44 by 24 dp unless the parent dictates the size; at density 2 that is 88 by 48
        // px.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        track.set(0, 0, width, height);
        paint.setColor(ContextCompat.getColor(getContext(),
                toggleOn ? R.color.th_toggle_on : R.color.th_toggle_off));
        canvas.drawRoundRect(track, height / 2, height / 2, paint);
        // Two pixels less than the track's half height, leaving a rim of track colour around the
        // thumb.
        float radius = height / 2 - 2;
        // Moves the centre from height/2 to width - height/2; for 88 by 48 and position 0.5, 24 +
        // 40 * 0.5 = 44, the middle.
        float centerX = height / 2 + (width - height) * position;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.th_toggle_thumb));
        canvas.drawCircle(centerX, height / 2, radius, paint);
    }
}
