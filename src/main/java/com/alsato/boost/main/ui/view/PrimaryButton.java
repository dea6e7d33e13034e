/*
 * Draws a white disc, a quarter arc and the centred percentage text. A repeating ValueAnimator
 * moves the arc's start angle from 0 to 360 every 3 seconds and invalidates on each frame.
 * setMemoryUsagePercentage and setPrimaryColor change what onDraw shows and request a redraw.
 * startAnimations and stopAnimations start and cancel the rotation, which otherwise repeats
 * without end.
 */
package com.alsato.boost.main.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The RAM gauge of the boost home: a round button showing the used-memory percentage, with an arc
 * turning around it while its animations run. A click goes to the listener.
 */
public class PrimaryButton extends View {

    public interface PrimaryButtonListener {
        void onPrimaryButtonClicked();
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * One full turn per cycle; with INFINITE repeats and a linear interpolator, the arc turns at a
     * steady 120 degrees per second.
     */
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0, 360);
    private int percentage;
    private float angle;
    private PrimaryButtonListener listener;

    public PrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 8 dp in pixels, e.g. 24 px at density 3. onDraw subtracts it from
        // the radius, so the arc's outer edge stays inside the view.
        arcPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * getResources().getDisplayMetrics().density);
        // Only the text takes the primary colour; the disc and the arc stay white.
        setPrimaryColor(Color.rgb(0x1e, 0x88, 0xe5));
        rotation.setDuration(3000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrimaryButtonClicked();
                }
            }
        });
    }

    public void setPrimaryButtonListener(PrimaryButtonListener listener) {
        this.listener = listener;
    }

    public void setMemoryUsagePercentage(int percentage) {
        this.percentage = percentage;
        // The content description carries the same text as the drawing, e.g. "42%".
        setContentDescription(percentage + "%");
        invalidate();
    }

    public void setPrimaryColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void startAnimations() {
        rotation.start();
    }

    public void stopAnimations() {
        // Cancelling leaves angle at its last value, so the arc stays drawn where it stopped.
        rotation.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius * 0.85f, circlePaint);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcBounds, angle, 90, false, arcPaint);
        // Subtracting half of descent plus ascent centres the text vertically on cy, because
        // ascent is negative.
        canvas.drawText(percentage + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
