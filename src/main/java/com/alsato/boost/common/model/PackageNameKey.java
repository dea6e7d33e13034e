/*
 * Model keyed by package name for icon loading: equality, hash and disk-cache key all depend only
 * on the package name, while sorting uses a display name.
 */
package com.alsato.boost.common.model;

import androidx.annotation.NonNull;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.ThLogger;

import java.security.MessageDigest;

public class PackageNameKey implements PackageIconModel, Comparable {

    private final static ThLogger logger = ThLogger.forClass(PackageNameKey.class);

    private String packageName;
    private String labelName;
    private String appLabel;

    @Override
    public int compareTo(@NonNull Object another) {
        PackageNameKey another1 = (PackageNameKey) another;
        // Orders by the first non-null of labelName, appLabel and packageName, compared
        // case-sensitively by String.compareTo; a non-PackageNameKey argument throws
        // ClassCastException.
        return getSortName().compareTo(another1.getSortName());
    }

    @NonNull
    @Override
    public final String getPackageName() {
        return packageName;
    }

    private String getSortName() {
        if (labelName != null) {
            return labelName;
        }
        if (appLabel != null) {
            return appLabel;
        }
        return packageName;
    }

    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest digest) {
        if (packageName != null) {
            // Feeds the package name bytes, encoded with the CHARSET inherited through
            // PackageIconModel, into the digest; a null name contributes nothing.
            digest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other instanceof PackageNameKey && (this == other || packageName.equals(((PackageNameKey) other).packageName));
    }

    @Override
    public String toString() {
        return "PackageName: " + packageName;
    }

}
