/*
 * Process-wide holder of a StateChecker built from the application context. isReady is true only
 * when that checker reports the state as both available and enabled.
 */
package com.alsato.boost.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.state.DefaultStateChecker;
import com.welvelix.common.state.StateChecker;

public class AppStateManager
{
    private Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static volatile AppStateManager instance;

    public StateChecker stateChecker;

    /**
     * Only the application context is kept, so the static instance does not hold on to an
     * Activity.
     */
    private AppStateManager(Context context)
    {
        this.appContext = context.getApplicationContext();

        Context applicationContext = context.getApplicationContext();
        stateChecker = new DefaultStateChecker(applicationContext);
    }

    public static AppStateManager getInstance(Context context)
    {
        // Double-checked locking on the volatile field creates a single instance; the Context
        // passed on later calls is ignored.
        if (instance == null)
        {
            synchronized (AppStateManager.class)
            {
                if (instance == null)
                {
                    instance = new AppStateManager(context);
                }
            }
        }
        return instance;
    }

    public final boolean isReady() {
        return stateChecker.isAvailable() && stateChecker.isEnabled();
    }
}
