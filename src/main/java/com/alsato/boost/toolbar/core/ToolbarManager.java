/*
 * Turns the notification toolbar on or off by saving the switch in ToolbarPrefs and then starting
 * or stopping ToolbarService, through one process-wide instance.
 */
package com.alsato.boost.toolbar.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.ThLogger;

public class ToolbarManager {
    @SuppressLint("StaticFieldLeak")
    private static volatile ToolbarManager instance;

    private static final ThLogger logger = ThLogger.forClass(ToolbarManager.class);

    public Context context;

    private ToolbarManager(Context context) {
        // Keeping only the application context lets the static instance outlive the calling
        // activity without holding it.
        this.context = context.getApplicationContext();
    }

    public static ToolbarManager getInstance(Context context) {
        // Double-checked locking on the volatile field builds the instance once even under
        // concurrent first calls; the context passed on later calls is ignored.
        if (instance == null) {
            synchronized (ToolbarManager.class) {
                if (instance == null) {
                    instance = new ToolbarManager(context);
                }
            }
        }
        return instance;
    }

    public final void startToolbar() {
        ToolbarPrefs.setEnabled(context, true);
        Intent startServiceIntent = new Intent(context, ToolbarService.class);
        context.startService(startServiceIntent);

    }

    public final void stopToolbar() {
        ToolbarPrefs.setEnabled(context, false);
        Intent stopServiceIntent = new Intent(context, ToolbarService.class);
        context.stopService(stopServiceIntent);
    }
}
