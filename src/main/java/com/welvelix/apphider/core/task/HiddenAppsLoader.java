/*
 * Loads the hidden-app records on a background thread after first removing records whose package
 * is no longer installed. HiddenAppHelper supplies the records both before and after that pruning
 * pass, so the returned list already reflects the removals. deliverResult hands the list to an
 * optional LoadCallback.
 */
package com.welvelix.apphider.core.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.model.HiddenApp;
import com.welvelix.common.ThLogger;
import com.welvelix.common.task.AsyncLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HiddenAppsLoader extends AsyncLoader {
    private static final ThLogger logger = ThLogger.forClass(HiddenAppsLoader.class);

    /**
     * Holds the application context rather than the caller's, so the loader does not keep an
     * Activity alive.
     */
    @SuppressLint({"StaticFieldLeak"})
    private Context appContext;

    /**
     * Set by the caller before results arrive. When it is null, the loaded list is dropped.
     */
    public LoadCallback callback;

    public HiddenAppsLoader(Context context) {
        super();
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final Object loadInBackground() {
        return this.loadHiddenApps();
    }

    /**
     * Reads the hidden list twice: once to find stale entries and again after removing them. Never
     * returns null, because a null list from the helper becomes an empty ArrayList.
     */
    private List<HiddenApp> loadHiddenApps() {
        HiddenAppHelper helper = new HiddenAppHelper();
        List<HiddenApp> hiddenAppInfos = helper.getHiddenApps(appContext);
        if (hiddenAppInfos != null) {
            Context context = appContext;
            PackageManager packageManager = context.getPackageManager();
            // The do/while(false) runs its body once. The break leaves after a successful pass,
            // while a caught exception falls through, so the stale check is skipped and loading
            // carries on.
            do {
                try {
                    // Every installed package name goes into a set, so each hidden record is
                    // checked with one lookup.
                    List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
                    Set<String> hashSet = new HashSet<>();
                    Iterator<PackageInfo> iterator = packages.iterator();
                    do {
                        if (!iterator.hasNext())
                            break;
                        hashSet.add((iterator.next()).packageName);
                    } while (true);
                    // Drop records of hidden apps whose package is no longer installed
                    Iterator<HiddenApp> appIterator = hiddenAppInfos.iterator();
                    do {
                        if (!appIterator.hasNext())
                            break;
                        HiddenApp app = appIterator.next();
                        String pkgName = app.packageName;
                        String componentName = app.activityName;
                        // Records that lack a package or an activity name are left untouched.
                        if (pkgName != null && componentName != null && !hashSet.contains(pkgName)) {
                            helper.removeUninstalledAppInfo(context, pkgName, new String[]{componentName});
                        }
                    } while (true);
                    break;
                } catch (IllegalArgumentException illegalArgumentException) {
                    helper.LOG.logErrorWithTrace("error occurred when get all hidden apps list", illegalArgumentException);
                } catch (RuntimeException runtimeException) {
                    helper.LOG.logErrorWithTrace("package manager dia error, just skip this check", runtimeException);
                }
            } while (false);

        }
        // Queried again so that the records removed above are not part of the result.
        List<HiddenApp> list = helper.getHiddenApps(appContext);
        return list == null ? new ArrayList<HiddenApp>() : list;
    }

    @Override
    public final void deliverResult(Object obj) {
        // loadInBackground always returns a List of HiddenApp, which makes this cast hold.
        List<HiddenApp> list = (List) obj;
        if (callback != null) {
            callback.onHiddenAppsLoaded(list);
        }
    }

    @Override
    public final void onReset() {
    }

    public interface LoadCallback {
        void onHiddenAppsLoaded(List<HiddenApp> list);
    }
}
