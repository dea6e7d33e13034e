/*
 * Paints a vertical linear gradient across the whole view. setColors stores both colours and
 * invalidates, so the next onDraw rebuilds the shader.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background that fills itself with a top-to-bottom gradient between two colours; screens recolour
 * it as memory use or temperature changes.
 */
public class ColorfulBgView extends View {

    private final Paint paint = new Paint();
    /**
     * Both ends start at the same colour, so until setColors is called the view draws one flat
     * colour.
     */
    private int topColor = 0xFF339AFF;
    private int bottomColor = 0xFF339AFF;

    public ColorfulBgView(Context context) {
        super(context);
    }

    public ColorfulBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorfulBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is rebuilt on each draw from the current height, so a resize needs no other
        // handling; CLAMP keeps the end colours past the edges.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), topColor, bottomColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
