package com.alsato.boost.phoneboost;

import android.content.Context;

import com.welvelix.common.ConfigProxy;

/**
 * When the phone was last boosted and how much that boost freed.
 */
public final class BoostHistory {

    private static final ConfigProxy preferences = new ConfigProxy("phone_boost");

    public static long getLastBoostTime(Context context) {
        // 0 until the first boost is recorded.
        return preferences.getLong(context, "last_boost_time", 0L);
    }

    public static boolean setLastBoostTime(Context context, long boostTime) {
        return preferences.putLong(context, "last_boost_time", boostTime);
    }

    public static boolean setLastBoostedSize(Context context, long boostedSize) {
        return preferences.putLong(context, "last_boosted_size", boostedSize);
    }
}
