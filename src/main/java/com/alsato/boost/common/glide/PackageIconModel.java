package com.alsato.boost.common.glide;

/**
 * Names a package whose application icon is loaded. The name has to resolve through
 * PackageManager, or the load fails.
 */
public interface PackageIconModel extends com.bumptech.glide.load.Key {
    String getPackageName();

    /** The package name is the cache key. */
    @Override
    default void updateDiskCacheKey(java.security.MessageDigest messageDigest) {
        messageDigest.update(getPackageName().getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }
}
