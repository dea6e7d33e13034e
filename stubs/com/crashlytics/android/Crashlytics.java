// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), which Maven Central does
// not serve. Only the called member: reported exceptions go to the log instead of a crash service.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
