// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry here
// serves. Nothing is sent anywhere: reports and breadcrumbs go to the app log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Forces a test crash, as the real SDK does.
     */
    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
