/*
 * Process-wide holder of the package change listeners; the receiver's tasks read its public
 * listener list on background threads and call the interface methods, ignoring their boolean
 * results.
 */
package com.alsato.boost.common.receiver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PackageListenerManager {
    public List<PackageChangeListener> listeners = new ArrayList<>();

    private static volatile PackageListenerManager instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see only a fully
     * built instance.
     */
    public static PackageListenerManager getInstance() {
        if (instance == null) {
            synchronized (PackageListenerManager.class) {
                if (instance == null) {
                    instance = new PackageListenerManager();
                }
            }
        }
        return instance;
    }

    private PackageListenerManager() {
    }

    public interface PackageChangeListener {
        boolean onPackageAdded(Context context, String packageName);

        boolean onPackageRemoved(Context context, String packageName);
    }
}
