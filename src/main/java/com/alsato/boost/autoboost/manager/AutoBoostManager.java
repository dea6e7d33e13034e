/*
 * Runs a repeating memory check on the main thread while auto boost is enabled in
 * AutoBoostSettings. A check starts an AutoBoostTask when used memory is above the
 * MemoryUsageColors threshold and no scan is in flight. The task's listener then opens
 * SuggestBoostActivity, records the open time and clears the in-flight flag. Every check posts the
 * next one, so the loop lasts until the setting is turned off. enableAutoBoost starts the loop,
 * and the shared instance keeps only the application context.
 */
package com.alsato.boost.autoboost.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.autoboost.task.AutoBoostTask;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.AsyncTaskHelper;
import com.welvelix.common.ThLogger;

import java.util.List;

public class AutoBoostManager {

    private static final ThLogger logger = ThLogger.forClass(AutoBoostManager.class);

    /**
     * The suppression is for a static field holding a Context; the constructor stores the
     * application context rather than the one passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AutoBoostManager instance;

    public Context context;

    /**
     * Set when a scan starts and cleared in onScanComplete; while it is set, later checks skip
     * scanning, so at most one task runs at a time.
     */
    private boolean scanning = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            runAutoBoostScan();
        }
    };

    private AutoBoostManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field. The context from the first call is the one
     * kept, and arguments to later calls are ignored.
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
        scheduleAutoBoostScan();
    }

    /**
     * Plans the next scan one interval from now while auto boost is on. The interval is the one in
     * AutoBoostSettings, or the remote config's default until one is stored.
     */
    public final void scheduleAutoBoostScan() {
        // Removing any pending check first means repeated calls, such as enableAutoBoost twice,
        // leave one posted runnable and not several.
        handler.removeCallbacks(scanRunnable);
        if (!AutoBoostSettings.isAutoBoostEnabled(context)) {
            return;
        }
        long interval = AutoBoostSettings.getAutoBoostLauncherInterval(context);
        // A stored value of 0, which is the default, falls back to the interval from
        // FeatureToggles.
        if (interval <= 0) {
            interval = FeatureToggles.getAutoBoostShowInterval();
        }
        handler.postDelayed(scanRunnable, interval);
    }

    /**
     * Scans the running apps when memory use is above the threshold; the scan listener then opens
     * the suggestion. Plans the next scan either way, until auto boost is turned off.
     */
    final void runAutoBoostScan() {
        if (!AutoBoostSettings.isAutoBoostEnabled(context)) {
            return;
        }
        PhoneBoostManager phoneBoostManager = PhoneBoostManager.getInstance(context);
        int usedPercent = phoneBoostManager.memoryBoostManager.getMemoryInfo().getUsedPercent();
        // For example, with 85% used and a threshold of 80, a scan starts unless an earlier one is
        // still running; otherwise the values are only logged.
        if (!scanning && usedPercent > MemoryUsageColors.getThresholdPercent()) {
            scanning = true;
            AsyncTaskHelper.execute(new AutoBoostTask(phoneBoostManager, scanListener));
        } else {
            logger.logDebug("No auto boost scan, used: " + usedPercent + "%, scanning: " + scanning);
        }
        scheduleAutoBoostScan();
    }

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
