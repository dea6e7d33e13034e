/*
 * Paints a progress bar as two rectangles, the full background and a foreground stretched to the
 * progress fraction; each setter stores its value and requests a redraw.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal bar: the background colour across the whole width and the foreground colour
 * over the part progress / max.
 */
public class HorizontalProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = 0xFFE0E0E0;
    private int foregroundColor = 0xFF1E88E5;
    private int max = 100;
    private int progress;

    public HorizontalProgressBar(Context context) {
        super(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden so the colour is painted by onDraw as the track rather than set as the view's
     * background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);
        // With max at 0 or below only the background is drawn, which avoids dividing by zero.
        if (max > 0) {
            // The float cast keeps the fraction: progress 30 of max 120 on 200 px gives 0.25 and a
            // 50 px bar; values outside 0 to max clamp to an empty or full bar.
            float fraction = Math.max(0f, Math.min(1f, (float) progress / max));
            paint.setColor(foregroundColor);
            canvas.drawRect(0, 0, width * fraction, height, paint);
        }
    }
}
