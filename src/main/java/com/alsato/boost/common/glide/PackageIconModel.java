package com.alsato.boost.common.glide;

/**
 * Names a package whose application icon is loaded. The name has to resolve through
 * PackageManager, or the load fails.
 */
public interface PackageIconModel extends com.bumptech.glide.load.Key {
    String getPackageName();
}
