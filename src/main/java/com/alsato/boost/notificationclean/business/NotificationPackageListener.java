package com.alsato.boost.notificationclean.business;

import android.content.Context;

import com.alsato.boost.common.receiver.PackageListenerManager;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;

/**
 * Drops the rule and the stored notifications of an app when it is removed.
 */
public class NotificationPackageListener implements PackageListenerManager.PackageChangeListener {
    @Override
    public boolean onPackageAdded(Context context, String packageName) {
        return false;
    }

    @Override
    public boolean onPackageRemoved(Context context, String packageName) {
        NotificationCleanManager.getInstance(context).removePackage(packageName);
        return true;
    }
}
