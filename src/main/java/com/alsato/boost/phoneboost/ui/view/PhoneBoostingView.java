/*
 * The view draws a faint full ring and a bright 90 degree arc whose start angle is driven by a
 * ValueAnimator. Each animator update stores the angle and invalidates the view, and onDraw reads
 * it. startBoostingAnimation shows the view, and when the animator ends on its own it hides the
 * view and calls the listener. stopBoostingAnimation drops the listeners first, so a cancel stays
 * silent.
 */
package com.alsato.boost.phoneboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The boosting animation: a ring with a sweeping arc. It runs for BOOSTING_DURATION and then
 * tells the listener it has ended.
 */
public class PhoneBoostingView extends View {

    static final long BOOSTING_DURATION = 3000L;

    public interface PhoneBoostingViewListener {
        void onBoostingAnimationEnd();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private PhoneBoostingViewListener listener;
    private ValueAnimator boostingAnimator;
    private float sweepStart = 0;

    public PhoneBoostingView(Context context) {
        super(context);
        initPaints();
    }

    public PhoneBoostingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PhoneBoostingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // The stroke width is 6 dp in pixels, so on a density of 2 both paints get a 12 px stroke.
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
    }

    public void setPhoneBoostingViewListener(PhoneBoostingViewListener listener) {
        this.listener = listener;
    }

    public void startBoostingAnimation() {
        // Stopping first means a restart never leaves two animators updating sweepStart, and the
        // old animator cannot fire its end callback.
        stopBoostingAnimation();
        setVisibility(View.VISIBLE);
        // Going from 0 to 1080 degrees over 3000 ms with a linear interpolator gives three full
        // turns at a steady 360 degrees per second.
        boostingAnimator = ValueAnimator.ofFloat(0, 360 * 3);
        boostingAnimator.setDuration(BOOSTING_DURATION);
        boostingAnimator.setInterpolator(new LinearInterpolator());
        boostingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepStart = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        boostingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boostingAnimator = null;
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onBoostingAnimationEnd();
                }
            }
        });
        boostingAnimator.start();
    }

    /**
     * Stops the animation without telling the listener.
     */
    public void stopBoostingAnimation() {
        if (boostingAnimator != null) {
            ValueAnimator animator = boostingAnimator;
            boostingAnimator = null;
            // Cancelling a ValueAnimator also reports an end to its listeners, which would hide
            // the view and call the listener. Removing the listeners first avoids that, and the
            // view is left visible.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by the full stroke width keeps the ring
        // inside the view. For a 200 by 300 view with a 12 px stroke, size is 176, left is 12 and
        // top is 62, giving a centred square.
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        ringBounds.set(left, top, left + size, top + size);
        canvas.drawOval(ringBounds, ringPaint);
        canvas.drawArc(ringBounds, sweepStart, 90, false, arcPaint);
    }
}
