/*
 * Static accessors for the "similar_photo" settings store, which keeps a debug-info flag and the
 * time the recycled photo bin was last cleaned. Each setter returns the boolean result of the
 * proxy's put call.
 */
package com.alsato.boost.similarphoto;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

public final class PhotoSettings {

    private static final ConfigProxy settings = new ConfigProxy("similar_photo");

    public static boolean isDebugInfoShown(Context context) {
        return settings.getBoolean(context, "show_debug_info", false);
    }
    public static boolean setDebugInfoShown(Context context, boolean value) {
        return settings.putBoolean(context, "show_debug_info", value);
    }

    /**
     * Returns -1 when no cleaning time has been stored yet, which callers can treat as "never
     * cleaned".
     */
    public static long getLastCleanRecycledPhotoBinTime(Context context) {
        return settings.getLong(context, "last_clean_recycled_photo_bin_time", -1L);
    }
    public static boolean setLastCleanRecycledPhotoBinTime(Context context, long time) {
        return settings.putLong(context, "last_clean_recycled_photo_bin_time", time);
    }
}
