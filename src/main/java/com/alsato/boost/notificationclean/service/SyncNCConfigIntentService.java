package com.alsato.boost.notificationclean.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.notificationclean.business.NotificationCleanConfig;
import com.alsato.boost.notificationclean.business.data.NotificationGroupDao;
import com.alsato.boost.notificationclean.model.NotificationItem;
import com.welvelix.common.ThLogger;

/**
 * Brings the app rules up to the program's defaults: the apps kept by default get a default rule,
 * and rules the user set stay as they are.
 */
public class SyncNCConfigIntentService extends IntentService {
    private static final ThLogger LOG = ThLogger.create(SyncNCConfigIntentService.class.getSimpleName());

    public static void start(Context context) {
        context.startService(new Intent(context, SyncNCConfigIntentService.class));
    }

    public SyncNCConfigIntentService() {
        super("SyncNCConfigIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationGroupDao groupDao = new NotificationGroupDao(this);
        for (String packageName : NotificationCleanConfig.getDefaultKeptPackages()) {
            groupDao.setDefaultStatus(packageName, NotificationItem.STATUS_KEEP);
        }
        LOG.logDebug("Synced notification clean config");
    }
}
