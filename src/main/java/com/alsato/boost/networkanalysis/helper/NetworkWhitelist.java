package com.alsato.boost.networkanalysis.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * System packages that move data for other apps (downloads, app store, system services).
 * Traffic no app accounts for is credited to the first of them in the app list.
 */
public class NetworkWhitelist {
    @SuppressLint("StaticFieldLeak")
    private static volatile NetworkWhitelist instance;

    private static final List<String> PACKAGE_NAMES = Collections.unmodifiableList(Arrays.asList(
            "com.android.providers.downloads",
            "com.android.vending",
            "com.google.android.gms",
            "android"));

    private NetworkWhitelist() {
    }

    public static NetworkWhitelist getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkWhitelist.class) {
                if (instance == null) {
                    instance = new NetworkWhitelist();
                }
            }
        }
        return instance;
    }

    public final List<String> getPackageNames() {
        return PACKAGE_NAMES;
    }
}
