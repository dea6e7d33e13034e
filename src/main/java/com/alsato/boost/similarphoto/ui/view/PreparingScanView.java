/*
 * Draws a scanning effect. A line drawable sweeps up and down under an ObjectAnimator, and the
 * padded centre area shows the top image above the line and the bottom image below it, both cut at
 * the same proportional height. The animator writes the position through scanLineYProperty, the
 * setter invalidates, and onDraw rebuilds the rectangles from the padding that onMeasure sets.
 */
package com.alsato.boost.similarphoto.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.util.Property;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welvelix.apphider.R;
import com.welvelix.common.ui.BitmapUtils;

public class PreparingScanView extends View {

    Drawable scanLineDrawable;
    ObjectAnimator scanAnimator;

    /**
     * Lets ObjectAnimator drive the private position as a primitive int; every set goes through
     * setScanLineY, so each frame triggers a redraw.
     */
    static final Property<PreparingScanView, Integer> scanLineYProperty =
            new IntProperty<PreparingScanView>("scan_line_y") {
                @Override
                public Integer get(PreparingScanView view) {
                    return view.getScanLineY();
                }

                @Override
                public void setValue(PreparingScanView view, int value) {
                    view.setScanLineY(value);
                }
            };
    private int scanLineY = 0;

    private Bitmap topBitmap;
    private Bitmap bottomBitmap;

    private Rect topClipRect;
    private Rect topDestRect;
    private Rect bottomSrcRect;
    private Rect bottomDestRect;
    private Rect paddingRect;

    public PreparingScanView(Context context) {
        super(context);
        init(context);
    }

    public PreparingScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreparingScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * getWidth() and getHeight() are still 0 during construction, so the destination rectangles
     * start empty; onMeasure fills in their fixed edges and onDraw the moving ones.
     */
    private void init(Context context) {
        topBitmap = BitmapUtils.drawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.fw));
        bottomBitmap = BitmapUtils.drawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.fx));
        scanLineDrawable = ContextCompat.getDrawable(context, R.drawable.l6);

        paddingRect = new Rect();
        topClipRect = new Rect(0, 0, topBitmap.getWidth(), 0);
        topDestRect = new Rect(0, 0, getWidth(), scanLineY);
        bottomSrcRect = new Rect(0, topClipRect.bottom, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        bottomDestRect = new Rect(0, scanLineY, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insets the image area by 15% of the size on each side; a measured width of 400 gives
        // left 60 and right 340.
        paddingRect.left = (int) (getMeasuredWidth() * 0.3f / 2);
        paddingRect.right = getMeasuredWidth() - paddingRect.left;
        paddingRect.top = (int) (getMeasuredHeight() * 0.3f / 2);
        paddingRect.bottom = getMeasuredHeight() - paddingRect.top;
        topDestRect.left = paddingRect.left;
        topDestRect.top = paddingRect.top;
        topDestRect.right = paddingRect.right;
        bottomDestRect.left = paddingRect.left;
        bottomDestRect.right = paddingRect.right;
        bottomDestRect.bottom = paddingRect.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recalculate layout
        if (scanLineY >= paddingRect.bottom) {
            topClipRect.bottom = topBitmap.getHeight();
        } else if (scanLineY <= paddingRect.top) {
            topClipRect.bottom = 0;
        } else {
            // Maps the line's place within the padded band to a row of the top bitmap, multiplying
            // before dividing to keep integer precision; with top 150, bottom 850, scanLineY 500
            // and a 200-pixel bitmap this gives 200 * 350 / 700 = 100.
            topClipRect.bottom = topBitmap.getHeight() * (scanLineY - paddingRect.top) / (paddingRect.bottom - paddingRect.top);
        }
        // The bottom image starts at the same source row where the top one is cut, so no row is
        // shown twice or skipped.
        bottomSrcRect.top = topClipRect.bottom;
        // Clamps the split to the padded band, so a line above or below it shows only one image.
        topDestRect.bottom = Math.max(paddingRect.top, Math.min(scanLineY, paddingRect.bottom));
        bottomDestRect.top = topDestRect.bottom;

        // Draw top and bottom mask
        canvas.drawBitmap(topBitmap, topClipRect, topDestRect, null);
        canvas.drawBitmap(bottomBitmap, bottomSrcRect, bottomDestRect, null);

        // Draw scan line
        scanLineDrawable.setBounds(0, scanLineY, getWidth(), scanLineY + scanLineDrawable.getIntrinsicHeight());
        scanLineDrawable.draw(canvas);
    }

    private int getScanLineY() {
        return scanLineY;
    }

    private void setScanLineY(int y) {
        scanLineY = y;
        invalidate();
    }

    /**
     * Starts the scan animation, replacing any running one. It is posted so that it runs once the
     * view is laid out, since a height of 0 makes the start value negative.
     */
    public final void startScanAnimation() {
        post(new Runnable() {
            @Override
            public final void run() {
                PreparingScanView view = PreparingScanView.this;
                // Listeners are removed before end() so finishing the old animator fires none of
                // its callbacks.
                if (view.scanAnimator != null) {
                    view.scanAnimator.removeAllListeners();
                    view.scanAnimator.end();
                }
                view.scanAnimator = ObjectAnimator.ofInt(view, PreparingScanView.scanLineYProperty, new int[]{view.getHeight() - view.scanLineDrawable.getIntrinsicHeight(), 0});
                view.scanAnimator.setDuration(2000L);
                // Repeat mode 2 is REVERSE and a count of -1 is INFINITE, so the line sweeps up
                // and back, 2 seconds each way, until stopped.
                view.scanAnimator.setRepeatMode(2);
                view.scanAnimator.setRepeatCount(-1);
                view.scanAnimator.start();
            }
        });
    }

    public final void stopScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }
}
