/*
 * Describes one hidden launcher entry, identified by its package and activity name, with a
 * root-hide flag and a label that is filled lazily from PackageManager. As a LaunchIconModel it is
 * handed straight to Glide by the adapters, which use getPackageName, getActivityName and
 * updateDiskCacheKey to load and cache its icon. equals and hashCode both use the same
 * package/activity pair, so two instances naming one activity match.
 */
package com.welvelix.apphider.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alsato.boost.common.glide.LaunchIconModel;

import java.security.MessageDigest;

public final class HiddenApp implements LaunchIconModel {
    public String packageName;
    public String activityName;
    public String label;
    public boolean rootHidden;

    public HiddenApp(String packageName, String activityName, boolean rootHidden) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.rootHidden = rootHidden;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        if (packageName != null) {
            messageDigest.update((packageName + "/" + activityName).getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode() + activityName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && (obj instanceof HiddenApp)
                && (this == obj || (TextUtils.equals(packageName, ((HiddenApp) obj).packageName)
                && TextUtils.equals(activityName, ((HiddenApp) obj).activityName)));
    }

    @Override
    public String toString() {
        return "PackageName: " + packageName + "/" + activityName;
    }

    @Override
    public String getActivityName() {
        return activityName;
    }

    /**
     * Returns the cached label, loading it on first use. It stays null when the package is not
     * installed, so a later call tries again.
     */
    public String getLabel(Context context) {
        loadLabel(context);

        return label;
    }

    private void loadLabel(Context context) {
        if (label != null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        label = pm.getApplicationLabel(ai).toString();
    }
}
