/*
 * Turns package added, removed and replaced broadcasts into listener callbacks: the package name
 * comes from the intent's data URI, and each handled event starts a new thread running the
 * matching task, which walks the PackageListenerManager listener list. An app update delivers
 * removed and added with EXTRA_REPLACING set, followed by replaced, so the first two are skipped
 * when replacing is true and an update reaches listeners only through the replaced task.
 */
package com.alsato.boost.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;

public class PackageChangeReceiver extends BroadcastReceiver {
    private static final ThLogger logger = ThLogger.forClass(PackageChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        String packageName = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // A data URI such as "package:com.example.app" gives "com.example.app" as its
                // scheme-specific part.
                packageName = data.getSchemeSpecificPart();
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            logger.logError("package name is empty");
            return;
        }

        // The tasks keep the application context, which outlives this onReceive call, rather than
        // the receiver's context.
        Context appContext = context.getApplicationContext();

        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // Any other action matches no case and is ignored.
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: {
                logger.logDebug("action: " + Intent.ACTION_PACKAGE_ADDED + ", packageName: " + packageName);
                if (!replacing) {
                    PackageListenerManager manager = PackageListenerManager.getInstance();
                    new Thread(new PackageAddedTask(manager, appContext, packageName)).start();
                }
                break;
            }
            case Intent.ACTION_PACKAGE_REMOVED: {
                logger.logDebug("action: " + Intent.ACTION_PACKAGE_REMOVED + ", packageName: " + packageName);
                if (!replacing) {
                    PackageListenerManager manager = PackageListenerManager.getInstance();
                    new Thread(new PackageRemovedTask(manager, appContext, packageName)).start();
                }
                break;
            }
            case Intent.ACTION_PACKAGE_REPLACED: {
                logger.logDebug("action: " + Intent.ACTION_PACKAGE_REPLACED + ", packageName: " + packageName);
                PackageListenerManager manager = PackageListenerManager.getInstance();
                new Thread(new PackageReplacedTask(manager, appContext, packageName)).start();
                break;
            }
        }
    }
}
