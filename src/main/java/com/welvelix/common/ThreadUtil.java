/*
 * Posts runnables to a shared main-thread Handler, either immediately or after a fixed one-minute
 * delay.
 */
package com.welvelix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

public final class ThreadUtil {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * mainHandler must be assigned before post or postDelayed is called; otherwise they throw
     * NullPointerException.
     */
    static Handler mainHandler;

    public static void post(Runnable r) {
        mainHandler.post(r);
    }

    public static void postDelayed(Runnable r) {
        mainHandler.postDelayed(r, 60 * 1000);
    }
}
