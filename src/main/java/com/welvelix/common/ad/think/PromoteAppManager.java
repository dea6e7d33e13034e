package com.welvelix.common.ad.think;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's other apps that the app promotes, as its ad service lists them. The service is not
 * reached from this build, so the list is empty.
 */
public final class PromoteAppManager {
    private static volatile PromoteAppManager instance;

    private final Context context;
    private final List<PromoteApp> promoteApps = new ArrayList<>();

    private PromoteAppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PromoteAppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoteAppManager.class) {
                if (instance == null) {
                    instance = new PromoteAppManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return the promoted apps, each marked installed when it is on this phone.
     */
    public synchronized List<PromoteApp> getPromoteApps() {
        PackageManager pm = context.getPackageManager();
        for (PromoteApp app : promoteApps) {
            try {
                pm.getPackageInfo(app.packageName, 0);
                app.installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app.installed = false;
            }
        }
        return new ArrayList<>(promoteApps);
    }

    public static final class PromoteApp {
        public String packageName;
        public String title;
        public String iconUrl;
        public String promoteUrl;
        public boolean installed;
    }
}
