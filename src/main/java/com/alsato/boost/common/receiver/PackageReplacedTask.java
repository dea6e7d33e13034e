/*
 * Runnable that PackageChangeReceiver starts on its own thread for ACTION_PACKAGE_REPLACED,
 * carrying the shared manager, the application context and the updated package's name.
 */
package com.alsato.boost.common.receiver;

import android.content.Context;

final class PackageReplacedTask implements Runnable{
    final PackageListenerManager manager;
    final Context context;
    final String packageName;

    PackageReplacedTask(PackageListenerManager manager, Context context, String packageName){
        this.manager = manager;
        this.context = context;
        this.packageName = packageName;
    }

    @Override public final void run(){
        for (PackageListenerManager.PackageChangeListener listener : manager.listeners) {
        }
    }
}
