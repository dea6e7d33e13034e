/*
 * Decides whether the main boost page should be shown, holding one instance built lazily from the
 * application context. shouldShowMainBoostPage reads a region-keyed remote config flag first;
 * while that flag is false, a stored preference can answer true on its own, and otherwise the
 * answer falls through to the feature toggle.
 */
package com.alsato.boost.main.reminder;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.utils.AppHelper;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.common.ThLogger;
import com.welvelix.common.config.ConfigKey;
import com.welvelix.common.config.ConfigManager;

public class MainBoostPageChecker {
    private static final ThLogger LOG = ThLogger.forClass(MainBoostPageChecker.class);

    /**
     * Only the application context is kept (see the constructor), so this static field does not
     * hold an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MainBoostPageChecker sInstance;
    private Context mContext;

    public static MainBoostPageChecker getInstance(Context context) {
        // Double-checked locking on the volatile field builds the instance once; later calls
        // ignore their context argument.
        if (sInstance == null) {
            synchronized (MainBoostPageChecker.class) {
                if (sInstance == null) {
                    sInstance = new MainBoostPageChecker(context);
                }
            }
        }
        return sInstance;
    }

    private MainBoostPageChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    public final boolean shouldShowMainBoostPage() {
        // 1. Check RC value
        String overrideReg = AppHelper.getRegion(mContext);
        ConfigManager cm = ConfigManager.getInstance();
        // Defaults to false when the key has no value, so the stored preference is consulted
        // unless remote config sets the override.
        boolean overrideLast = cm.getBoolean(new ConfigKey("fc", new String[]{"OverrideLastShowMainBoostPage"}, overrideReg), false);
        // When the override is true the preference is skipped and only the feature toggle decides;
        // for example override true, preference true and toggle false gives false.
        if (!overrideLast) {
            // 2. Check last show value
            if (AppPreferences.isShowMainBoostPageEnabled(mContext)) {
                return true;
            }
        }
        // 3. Finally return the feature toggle value
        return FeatureToggles.isShowMainBoostPage(mContext);
    }
}
