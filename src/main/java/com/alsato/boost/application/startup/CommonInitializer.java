/*
 * Runs shared startup work for the app lifecycle. On app create it keeps the application context,
 * gives the user a random number once, registers an activity lifecycle dispatcher and hands the
 * update controller a host callback. On a fresh install it records the install time. When remote
 * config becomes ready, and on each later GTM refresh, it copies remote feature-toggle values into
 * the settings of the charge monitor, auto boost and toolbar modules.
 */
package com.alsato.boost.application.startup;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.welvelix.common.ActivityLifecycleDispatcher;
import com.welvelix.common.ThLogger;
import com.welvelix.common.appupdate.UpdateController;

import java.util.Random;

public class CommonInitializer extends Initializer {

    private static final ThLogger logger = ThLogger.forClass(CommonInitializer.class);
    /**
     * Set in onAppCreate and used later by updateCallback.loadImage, so onAppCreate must run
     * before any image is loaded through that callback.
     */
    private Context context;

    @Override
    public final void onAppCreate(Application application) {
        this.context = application.getApplicationContext();

        int number = AppSettings.getUserRandomNumber(application);
        // A negative value means no number has been stored yet. A value from 0 to 99 is then drawn
        // and saved once; for example, a stored 42 stays 42 on every later launch.
        if (number < 0) {
            AppSettings.setUserRandomNumber(application, new Random().nextInt(100));
        }
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher());

        // Register for app update events
        UpdateController.getInstance().hostCallback = updateCallback;
    }

    @Override
    public final void onFreshInstall(Application application) {
        AppSettings.setInstallTime(application, System.currentTimeMillis());
    }

    @Override
    public final void onRemoteConfigReady(Application application) {
        initModules(application);
    }

    @Override
    public final void onGtmRefreshed(Application application) {
        initModules(application);
    }

    /**
     * Both the config-ready path and the refresh path call this, so the module settings always
     * follow the latest remote values.
     */
    private static void initModules(Application application) {
        ChargeMonitorPrefs.setShowInterval(application, FeatureToggles.getChargeMonitorShowInterval());
        AutoBoostSettings.setAutoBoostLauncherInterval(application, FeatureToggles.getAutoBoostShowInterval());
        ToolbarPrefs.setEnabledByRemote(application, FeatureToggles.isNotificationBarDefaultEnabled(application));
    }

    /**
     * Created when this initializer is constructed, before onAppCreate assigns it as the update
     * controller's host callback.
     */
    private UpdateController.UpdateHost updateCallback
            = new UpdateController.UpdateHost() {

        @Override
        public int getVersionCode() {
            return AppHelper.getVersionCode();
        }

        @Override
        public void loadImage(String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

    };
}
