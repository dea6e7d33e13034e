/*
 * Custom view that draws a radial-gradient disc centred in the view, with a radius of a third of
 * the smaller side. setShudWave(true) lazily builds one infinite, linear, 1.5-second animator, and
 * its fraction drives a white ring drawn in onDraw. The ring grows from the disc's radius to 1.5
 * times it while its alpha falls to zero. Turning the wave off or detaching the view cancels the
 * animator, and onSizeChanged rebuilds the shader so the gradient follows the current size.
 */
package com.alsato.boost.networkanalysis.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A circle filled with a radial gradient in the middle of the view. With the wave on, a ring
 * keeps spreading out from it and fading.
 */
public class CircleGradientView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator waveAnimator;
    private float waveFraction;

    public CircleGradientView(Context context) {
        this(context, null);
    }

    public CircleGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(4f);
        wavePaint.setColor(Color.WHITE);
    }

    public void setShudWave(boolean wave) {
        if (wave) {
            if (waveAnimator == null) {
                // Built only once; later calls reuse this animator and just start it again.
                waveAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1500);
                waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
                waveAnimator.setInterpolator(new LinearInterpolator());
                waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        waveFraction = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
            }
            waveAnimator.start();
        } else if (waveAnimator != null) {
            waveAnimator.cancel();
            // Resetting to 0 hides the ring, since onDraw draws it only for a positive fraction.
            waveFraction = 0f;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) {
            // Stops the infinite animator so it no longer invalidates a view that is off the
            // window.
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept at least 1 because RadialGradient rejects a radius that is not positive, for
        // example when the view has zero width.
        float radius = Math.max(1f, Math.min(w, h) / 3f);
        // Goes from an opaque colour at the centre to a fully transparent one at the radius. CLAMP
        // keeps the edge colour beyond it, so the rest of the view stays clear.
        circlePaint.setShader(new RadialGradient(w / 2f, h / 2f, radius,
                Color.parseColor("#FF42A5F5"), Color.parseColor("#001E88E5"), Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (waveFraction > 0f) {
            // Alpha falls linearly as the ring spreads: a fraction of 0.25 gives 191, and a
            // fraction of 1 gives 0.
            wavePaint.setAlpha((int) (255 * (1f - waveFraction)));
            // For example, a smaller side of 300 pixels gives a radius of 100, and a fraction of
            // 0.5 draws the ring at 125 pixels.
            canvas.drawCircle(cx, cy, radius * (1f + waveFraction * 0.5f), wavePaint);
        }
    }
}
