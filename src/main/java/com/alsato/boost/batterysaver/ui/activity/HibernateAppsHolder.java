package com.alsato.boost.batterysaver.ui.activity;

import com.alsato.boost.batterysaver.model.BatteryAppInfo;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the apps handed to HibernateAppActivity until its presenter takes them. The set holds
 * BatteryAppInfo items in battery mode and AppTrafficInfo items in network mode.
 */
public final class HibernateAppsHolder {
    private static final HibernateAppsHolder INSTANCE = new HibernateAppsHolder();

    private Set<Object> hibernateApps = new HashSet<>();

    private HibernateAppsHolder() {
    }

    public static HibernateAppsHolder getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized void setHibernateApps(HashSet apps) {
        hibernateApps = new HashSet<Object>(apps);
    }

    /**
     * Returns the package names of the held apps and empties the holder, so the apps are
     * hibernated once.
     */
    public synchronized List<String> takePackageNames() {
        List<String> packageNames = new ArrayList<>();
        for (Object app : hibernateApps) {
            if (app instanceof BatteryAppInfo) {
                packageNames.add(((BatteryAppInfo) app).packageName);
            } else if (app instanceof AppTrafficInfo) {
                packageNames.add(((AppTrafficInfo) app).packageName);
            }
        }
        hibernateApps = new HashSet<>();
        return packageNames;
    }
}
