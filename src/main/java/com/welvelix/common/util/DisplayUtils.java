/*
 * Converts between dp and px with the display density, rounding to the nearest int; at density
 * 2.0, 10 dp is 20 px, and 15 px is 8 dp (7.5 rounded up).
 */
package com.welvelix.common.util;

import android.content.Context;

public final class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
