package com.welvelix.common.util;

/** Storage helpers; the program registers its logger tag at start. */
public final class StorageUtils {
    private StorageUtils() {
    }
}
