/*
 * Runnable that PackageChangeReceiver starts on its own thread for a newly installed package; run
 * calls onPackageAdded on each listener in the shared manager's list, in order, ignoring their
 * results.
 */
package com.alsato.boost.common.receiver;

import android.content.Context;

final class PackageAddedTask implements Runnable{
    final PackageListenerManager manager;
    final Context context;
    final String packageName;

    PackageAddedTask(PackageListenerManager manager, Context context, String packageName){
        this.manager = manager;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void run(){
        for (PackageListenerManager.PackageChangeListener listener : manager.listeners) {
            listener.onPackageAdded(context, packageName);
        }
    }
}
