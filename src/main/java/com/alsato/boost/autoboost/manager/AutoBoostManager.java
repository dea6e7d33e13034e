package com.alsato.boost.autoboost.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.autoboost.task.AutoBoostTask;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ThLogger;

import java.util.List;

public class AutoBoostManager {

    private static final ThLogger logger = ThLogger.forClass(AutoBoostManager.class);

    @SuppressLint("StaticFieldLeak")
    private static AutoBoostManager instance;

    public Context context;

    private boolean scanning = false;

    /**
     * Only the application context is kept, so the static singleton never holds an Activity.
     */
    private AutoBoostManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation. Only the first caller's context is used; context arguments on later
     * calls are ignored.
     */
    public static AutoBoostManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AutoBoostManager.class) {
                if (instance == null) {
                    instance = new AutoBoostManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 启用自动加速功能
     */
    public final void enableAutoBoost() {
        AutoBoostSettings.setAutoBoostEnabled(this.context, true);
    }

    /**
     * When a scan completes, the suggestion screen opens with the application context, the open
     * time is recorded, and scanning is cleared.
     */
    private final AutoBoostTask.ScanListener scanListener = new AutoBoostTask.ScanListener() {
        @Override
        public final void onScanComplete(long memoryToFree, List<RunningApp> apps) {
            logger.logDebug("==> onScanComplete, memoryToFree: " + memoryToFree);
            SuggestBoostActivity.start(context, memoryToFree, apps);
            AutoBoostSettings.setLastOpenAutoBoostTime(
                    context, System.currentTimeMillis());
            scanning = false;
        }

        @Override
        public final void onScanStart() {
            logger.logDebug("==> onScanStart");
        }
    };
}
