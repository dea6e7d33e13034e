/*
 * Shadows NetworkStatsManager and NetworkStats so that per-uid byte counts come from a static
 * SparseArray filled by setUidBytes. Both query methods build a list of {uid, tx, rx} arrays and
 * wrap it in a NetworkStats whose shadow hands the entries out one at a time through
 * getNextBucket. The Resetter clears the array, and Robolectric runs it between tests for shadows
 * listed in a test's Config.
 */
package com.alsato.boost.networkanalysis;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.util.SparseArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-uid traffic for tests: Robolectric serves no NetworkStatsManager, so the Wi-Fi summary and
 * the per-uid details answer from the bytes a test sets here; mobile answers empty.
 */
@Implements(NetworkStatsManager.class)
public class ShadowUidNetworkStatsManager {
    /**
     * Keyed by uid, with values {txBytes, rxBytes}. Because it is static, every manager instance
     * in a test sees the same counts.
     */
    private static final SparseArray<long[]> uidBytes = new SparseArray<>();

    /**
     * Sets the cumulative bytes the uid sent and received.
     */
    public static void setUidBytes(int uid, long txBytes, long rxBytes) {
        // A later call for the same uid replaces the earlier pair rather than adding to it.
        uidBytes.put(uid, new long[]{txBytes, rxBytes});
    }

    @Resetter
    public static void reset() {
        uidBytes.clear();
    }

    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) {
        List<long[]> buckets = new ArrayList<>();
        // Any type other than Wi-Fi gets an empty result. Subscriber and time range are ignored,
        // so every window reports the same cumulative bytes.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            for (int i = 0; i < uidBytes.size(); i++) {
                long[] bytes = uidBytes.valueAt(i);
                // Entries follow SparseArray's ascending key order, for example 10201, 10202,
                // 10203.
                buckets.add(new long[]{uidBytes.keyAt(i), bytes[0], bytes[1]});
            }
        }
        return ShadowBucketNetworkStats.create(buckets);
    }

    @Implementation
    protected NetworkStats queryDetailsForUid(int networkType, String subscriberId, long startTime, long endTime, int uid) {
        List<long[]> buckets = new ArrayList<>();
        long[] bytes = uidBytes.get(uid);
        // An unknown uid or a type other than Wi-Fi yields a stats object with no buckets.
        if (networkType == ConnectivityManager.TYPE_WIFI && bytes != null) {
            buckets.add(new long[]{uid, bytes[0], bytes[1]});
        }
        return ShadowBucketNetworkStats.create(buckets);
    }

    /**
     * A NetworkStats that hands out the given buckets ({uid, txBytes, rxBytes}).
     */
    @Implements(NetworkStats.class)
    public static class ShadowBucketNetworkStats {
        /**
         * create replaces this list. The empty default covers a NetworkStats made any other way.
         * The cursor starts at zero and only moves forward, so each object can be read through
         * once.
         */
        private List<long[]> buckets = new ArrayList<>();
        private int next;

        static NetworkStats create(List<long[]> buckets) {
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            ShadowBucketNetworkStats shadow = Shadow.extract(stats);
            shadow.buckets = buckets;
            return stats;
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            if (next >= buckets.size()) {
                return false;
            }
            // The post-increment advances the cursor, so each entry is handed out exactly once.
            long[] values = buckets.get(next++);
            // Bucket keeps these values in private fields, so reflection writes the uid and the
            // sent and received bytes that its getters then return.
            ReflectionHelpers.setField(bucket, "mUid", (int) values[0]);
            ReflectionHelpers.setField(bucket, "mTxBytes", values[1]);
            ReflectionHelpers.setField(bucket, "mRxBytes", values[2]);
            return true;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
