/*
 * Draws a cool image above a moving scan line and a hot image below it, both tinted white and
 * fitted into the centred half of the view. An ObjectAnimator drives scanLineY through
 * scanLineProperty, and each set triggers invalidate. onDraw turns the line position into matching
 * source clips of the two bitmaps and destination rectangles. The destination rectangles take
 * their left, right and outer edges from onMeasure, so they are only meaningful after measuring.
 * startScanAnimation and cancelScanAnimation manage the single scanAnimator.
 */
package com.alsato.boost.cpucooler.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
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

public class CpuCoolingDownView extends View {

    private Bitmap coolBitmap;
    private Rect coolDrawRect;
    private Bitmap hotBitmap;
    private Rect hotDrawRect;
    private Rect coolClipRect;
    private Rect hotClipRect;
    Drawable scanLineDrawable;
    ObjectAnimator scanAnimator;
    private Rect measuredBounds;
    private int scanLineY;

    /**
     * A named int property that lets ObjectAnimator animate the private scan line position through
     * its getter and setter.
     */
    static final Property<CpuCoolingDownView, Integer> scanLineProperty = new IntProperty<CpuCoolingDownView>("scan_line_y") {
        public final void setValue(CpuCoolingDownView object, int value) {
            object.setScanLineY(value);
        }

        public final Integer get(CpuCoolingDownView object) {
            return object.getScanLineY();
        }
    };

    public CpuCoolingDownView(Context context) {
        super(context);
        scanLineY = 0;
        initBitmaps(context);
    }

    public CpuCoolingDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanLineY = 0;
        initBitmaps(context);
    }

    public CpuCoolingDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scanLineY = 0;
        initBitmaps(context);
    }

    private void initBitmaps(Context context) {
        Drawable coolBitmapDrawable = AppCompatResources.getDrawable(context, R.drawable.fe);
        // -1 is opaque white. SRC_ATOP keeps each drawable's alpha shape but paints its visible
        // pixels white.
        coolBitmapDrawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        coolBitmap = BitmapUtils.toBitmap(coolBitmapDrawable);
        Drawable hotBitmapDrawable = AppCompatResources.getDrawable(context, R.drawable.ff);
        hotBitmapDrawable.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        hotBitmap = BitmapUtils.toBitmap(hotBitmapDrawable);
        scanLineDrawable = ContextCompat.getDrawable(context, R.drawable.l6);
        measuredBounds = new Rect();
        // The starting clips take none of the cool bitmap and all of the hot one. getWidth and
        // getHeight are still 0 here, so the draw rectangles get real edges only in onMeasure and
        // onDraw.
        coolClipRect = new Rect(0, 0, coolBitmap.getWidth(), 0);
        coolDrawRect = new Rect(0, 0, getWidth(), scanLineY);
        hotClipRect = new Rect(0, coolClipRect.bottom, hotBitmap.getWidth(), hotBitmap.getHeight());
        hotDrawRect = new Rect(0, scanLineY, getWidth(), getHeight());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insets by a quarter of each dimension, leaving the centred half. For a 400 px wide view,
        // left is 400 * 0.5 / 2 = 100 and right is 400 - 100 = 300.
        measuredBounds.left = (int) ((((float) getMeasuredWidth()) * 0.5f) / 2.0f);
        measuredBounds.right = getMeasuredWidth() - measuredBounds.left;
        measuredBounds.top = (int) ((((float) getMeasuredHeight()) * 0.5f) / 2.0f);
        measuredBounds.bottom = getMeasuredHeight() - measuredBounds.top;
        coolDrawRect.left = measuredBounds.left;
        coolDrawRect.top = measuredBounds.top;
        coolDrawRect.right = measuredBounds.right;
        hotDrawRect.left = measuredBounds.left;
        hotDrawRect.right = measuredBounds.right;
        hotDrawRect.bottom = measuredBounds.bottom;
    }

    protected void onDraw(Canvas canvas) {
        // A line at or below the bottom shows the whole cool image, and a line at or above the top
        // shows none of it.
        if (scanLineY >= measuredBounds.bottom) {
            coolClipRect.bottom = coolBitmap.getHeight();
        } else if (scanLineY <= measuredBounds.top) {
            coolClipRect.bottom = 0;
        } else {
            // Maps the line's place within the bounds to the same fraction of the bitmap height.
            // With bounds 100..300, the line at 150 and a bitmap 80 px high, the cut is 80 * 50 /
            // 200 = 20 rows.
            coolClipRect.bottom = (coolBitmap.getHeight() * (scanLineY - measuredBounds.top)) / (measuredBounds.bottom - measuredBounds.top);
        }
        hotClipRect.top = coolClipRect.bottom;
        // The destination split is the line clamped to the bounds, so the hot part starts exactly
        // where the cool part ends.
        coolDrawRect.bottom = Math.max(measuredBounds.top, Math.min(scanLineY, measuredBounds.bottom));
        hotDrawRect.top = coolDrawRect.bottom;
        canvas.drawBitmap(coolBitmap, coolClipRect, coolDrawRect, null);
        canvas.drawBitmap(hotBitmap, hotClipRect, hotDrawRect, null);
        // The scan line spans the full view width, not just the inset bounds, with its top edge at
        // scanLineY.
        scanLineDrawable.setBounds(0, scanLineY, getWidth(), scanLineY + scanLineDrawable.getIntrinsicHeight());
        scanLineDrawable.draw(canvas);
    }

    private int getScanLineY() {
        return scanLineY;
    }

    private void setScanLineY(int value) {
        scanLineY = value;
        // Every animator frame passes through here, so each new position is redrawn.
        invalidate();
    }

    public final void cancelScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
            // Cleared so that a later start builds a fresh animator.
            scanAnimator = null;
        }
    }

    // Moves the scan line up and down repeatedly once the view has been laid out
    public final void startScanAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                // Any previous animator is ended with its listeners removed, so a restart replaces
                // it instead of running two at once.
                if (scanAnimator != null) {
                    scanAnimator.removeAllListeners();
                    scanAnimator.end();
                }
                // Goes from the lowest position where the line's drawable still fits down to 0.
                // With REVERSE and INFINITE it sweeps up and back down, 2 seconds per leg, until
                // cancelled.
                scanAnimator = ObjectAnimator.ofInt(CpuCoolingDownView.this, scanLineProperty, new int[]{getHeight() - scanLineDrawable.getIntrinsicHeight(), 0});
                scanAnimator.setDuration(2000L);
                scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.start();
            }
        });
    }
}
