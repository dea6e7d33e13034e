/*
 * Long-running started service that keeps its live instance in a static field for
 * MainHelperService. On Android Nougat or below, it starts that helper on each start command.
 */
package com.alsato.boost.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alsato.boost.common.utils.AppHelper;

public class MainService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive.
     */
    static MainService instance;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppHelper.isAndroidNougatOrBelow()) {
            startService(new Intent(this, MainHelperService.class));
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
