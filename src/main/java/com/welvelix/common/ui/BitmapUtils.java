package com.welvelix.common.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for views that draw images themselves.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The drawable as a bitmap of its intrinsic size (1x1 when it has none), drawn with its
     * colour filter; a BitmapDrawable without a filter gives its own bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && drawable.getColorFilter() == null
                && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The same as {@link #toBitmap}. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return toBitmap(drawable);
    }
}
