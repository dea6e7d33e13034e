/*
 * Lazily creates one shared instance holding the application context; its broadcast receiver logs
 * each delivery and then calls the static onUserPresent hook.
 */
package com.alsato.boost.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThLogger;

/**
 * A helper class to observe user present (user unlocks the screen).
 */
public class UserPresentManager {

    public static final ThLogger logger = ThLogger.forClass(UserPresentManager.class);

    /**
     * Holds only the application context set in the constructor, so the static instance keeps no
     * activity reachable.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile UserPresentManager instance;
    public Context appContext;

    private UserPresentManager(Context context) {
        appContext = context.getApplicationContext();
    }

    static void onUserPresent() {

    }

    public static UserPresentManager getInstance(Context context) {
        // Double-checked locking on the class with a volatile field: the first caller's context
        // creates the instance, and contexts passed later are ignored.
        if (instance == null) {
            synchronized (UserPresentManager.class) {
                if (instance == null) {
                    instance = new UserPresentManager(context);
                }
            }
        }
        return instance;
    }

    public final class UserPresentReceiver extends BroadcastReceiver {

        public UserPresentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.logDebug("UserPresentReceiver onReceive");
            onUserPresent();
        }
    }
}
