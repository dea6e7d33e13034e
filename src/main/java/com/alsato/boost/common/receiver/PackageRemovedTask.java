/*
 * Runnable that PackageChangeReceiver starts on its own thread when a package is removed outright;
 * run calls onPackageRemoved on each listener in the shared manager's list, in order, ignoring
 * their results.
 */
package com.alsato.boost.common.receiver;

import android.content.Context;

final class PackageRemovedTask implements Runnable{
    final PackageListenerManager manager;
    final Context context;
    final String packageName;

    PackageRemovedTask(PackageListenerManager manager, Context context, String packageName){
        this.manager = manager;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void run(){
        for (PackageListenerManager.PackageChangeListener listener : manager.listeners) {
            listener.onPackageRemoved(context, packageName);
        }
    }
}
