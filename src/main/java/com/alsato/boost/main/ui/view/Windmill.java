/*
 * Draws four white oval blades around the centre and spins the whole view through its ROTATION
 * property, one turn every 4 seconds, until stopAnimations cancels it.
 */
package com.alsato.boost.main.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** The turning windmill on the More tab: four blades that spin while its animations run. */
public class Windmill extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Animates View.ROTATION, so the view itself turns and onDraw needs no per-frame angle.
     */
    private final ObjectAnimator spin = ObjectAnimator.ofFloat(this, View.ROTATION, 0, 360);

    public Windmill(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        spin.setDuration(4000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
    }

    public void startAnimations() {
        spin.start();
    }

    public void stopAnimations() {
        spin.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float length = Math.min(cx, cy);
        for (int blade = 0; blade < 4; blade++) {
            canvas.save();
            canvas.rotate(blade * 90, cx, cy);
            // Each blade runs from the centre to the smaller half-dimension and is a third as
            // wide. For example, a 300 by 300 view gives blades 150 px long and 50 px wide; the
            // canvas rotation places the other three.
            canvas.drawOval(cx - length / 6, cy - length, cx + length / 6, cy, paint);
            canvas.restore();
        }
    }
}
