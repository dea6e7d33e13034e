/*
 * Glide cache key for an app's icon, identified by package name.
 */
package com.alsato.boost.common.glide;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface PackageIconModel extends com.bumptech.glide.load.Key {
    String getPackageName();

    /** The package name is the cache key. */
    @Override
    default void updateDiskCacheKey(MessageDigest messageDigest) {
        // A null package name throws NullPointerException.
        messageDigest.update(getPackageName().getBytes(Charset.forName("UTF-8")));
    }
}
