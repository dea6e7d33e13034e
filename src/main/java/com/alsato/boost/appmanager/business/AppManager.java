package com.alsato.boost.appmanager.business;

import com.alsato.boost.appmanager.model.AppSizeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the sizes of the listed apps. filterType is Updated once every size of the current list is
 * known, and All while they are still being computed.
 */
public final class AppManager {
    private static volatile AppManager instance;

    public enum AppFilterType {
        All, Updated
    }

    public volatile AppFilterType filterType = AppFilterType.All;
    private final Map<String, AppSizeInfo> sizeInfos = new HashMap<>();

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    private AppManager() {
    }

    /**
     * Returns null while the app's size is not known.
     */
    public final AppSizeInfo getSizeInfo(String packageName) {
        synchronized (sizeInfos) {
            return sizeInfos.get(packageName);
        }
    }

    public final void putSizeInfo(AppSizeInfo sizeInfo) {
        synchronized (sizeInfos) {
            sizeInfos.put(sizeInfo.packageName, sizeInfo);
        }
    }

    public final void clearSizeInfos() {
        synchronized (sizeInfos) {
            sizeInfos.clear();
        }
        filterType = AppFilterType.All;
    }
}
