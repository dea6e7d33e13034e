/*
 * Loads app icons off the UI thread and binds them to ImageViews, keeping loaded icons in a
 * soft-reference cache. scheduleLoad posts MESSAGE_DATA_CHANGED; handling it starts or reuses the
 * IconLoaderThread and wakes it. The loader claims every state-0 cache entry whose app is waiting
 * in viewIcons, loads those icons, stores finished entries and posts MESSAGE_BIND_ICONS back.
 * processPendingViews then retries bindIcon for each waiting view and schedules another round
 * while any remain. iconCache and viewIcons are shared by both threads, and setting paused stops
 * new rounds, discards loaded results and skips binding.
 */
package com.welvelix.apphider.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class AppIconManager implements Handler.Callback {
    private static final int MESSAGE_DATA_CHANGED = 1;
    private static final int MESSAGE_BIND_ICONS = 2;
    /**
     * Load state per app: 0 means the icon still needs loading, 1 means the loader has claimed it,
     * and 2 means loading finished, with or without an icon.
     */
    public final ConcurrentHashMap<HiddenAppHelper.AppInfo, IconCacheEntry> iconCache =
            new ConcurrentHashMap<HiddenAppHelper.AppInfo, IconCacheEntry>();
    /**
     * Views still waiting for an icon, each mapped to the app it should show; processPendingViews
     * removes a view once bindIcon succeeds for it.
     */
    public final ConcurrentHashMap<ImageView, HiddenAppHelper.AppInfo> viewIcons =
            new ConcurrentHashMap<ImageView, HiddenAppHelper.AppInfo>();
    /**
     * Created without an explicit looper, so it uses the constructing thread's looper, and
     * MESSAGE_BIND_ICONS binds views on that thread.
     */
    final Handler handler;
    public final int defaultIconRes;
    private final Context context;
    /**
     * Coalesces scheduleLoad calls so at most one MESSAGE_DATA_CHANGED is queued until it is
     * handled.
     */
    private boolean loadScheduled;
    public boolean paused;
    public IconLoaderThread loaderThread;

    public AppIconManager(Context context) {
        this.handler = new Handler(this);
        this.defaultIconRes = android.R.drawable.sym_def_app_icon;
        this.context = context;
    }

    /**
     * Returns true only for a finished entry, which shows either its cached icon or the default
     * icon. Example: a state-2 entry whose SoftReference was cleared drops the reference and falls
     * through, so the view gets the default icon, the entry returns to state 0 and the next loader
     * pass loads it again.
     */
    public final boolean bindIcon(ImageView iconView, HiddenAppHelper.AppInfo appInfo) {
        IconCacheEntry iconCacheEntry = (IconCacheEntry) this.iconCache.get(appInfo);
        if (iconCacheEntry == null) {
            iconCacheEntry = new IconCacheEntry();
            // A new entry starts in state 0, so the loader's next pass picks it up.
            this.iconCache.put(appInfo, iconCacheEntry);
        } else if (iconCacheEntry.state == 2) {
            // A finished entry without a reference means loading produced no icon, so the default
            // icon is final and the view counts as bound.
            if (iconCacheEntry.iconRef == null) {
                iconView.setImageResource(this.defaultIconRes);
                return true;
            }
            Drawable icon = (Drawable) iconCacheEntry.iconRef.get();
            if (icon != null) {
                iconView.setImageDrawable(icon);
                return true;
            }
            iconCacheEntry.iconRef = null;
        }
        // Reached for a new entry, an entry in state 0 or 1, or a collected icon; each is set back
        // to state 0 so a later loader pass claims it.
        iconView.setImageResource(this.defaultIconRes);
        iconCacheEntry.state = 0;
        return false;
    }

    public final void clearCache() {
        this.viewIcons.clear();
        this.iconCache.clear();
    }

    public final void scheduleLoad() {
        if (!this.loadScheduled) {
            this.loadScheduled = true;
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_DATA_CHANGED:
                // Cleared first so that scheduleLoad calls made after this point can queue a new
                // round.
                this.loadScheduled = false;
                if (!this.paused) {
                    // The loader thread is created on the first round and reused for every later
                    // one.
                    if (this.loaderThread == null) {

                        this.loaderThread = new IconLoaderThread();
                        this.loaderThread.start();
                    }
                    IconLoaderThread thread = this.loaderThread;
                    // getLooper blocks until the started thread has prepared its looper, so this
                    // handler delivers messages on the loader thread.
                    if (thread.handler == null) {
                        thread.handler = new Handler(thread.getLooper(), thread);
                    }
                    thread.handler.sendEmptyMessage(0);
                }
                return true;
            case MESSAGE_BIND_ICONS:
                if (!this.paused) {
                    processPendingViews();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A ConcurrentHashMap key-set iterator allows removal during iteration. Views whose icons are
     * not ready stay in the map and trigger another round, so rounds repeat until every waiting
     * view is bound.
     */
    private void processPendingViews() {
        Iterator<ImageView> iter = this.viewIcons.keySet().iterator();
        while (iter.hasNext()) {
            ImageView key = iter.next();
            HiddenAppHelper.AppInfo appInfo = this.viewIcons.get(key);
            if (bindIcon(key, appInfo)) {
                iter.remove();
            }
        }
        if (!this.viewIcons.isEmpty())
            scheduleLoad();
    }

    /**
     * The SoftReference lets the system reclaim cached icons under memory pressure; bindIcon
     * notices a cleared reference and requeues the app.
     */
    static final class IconCacheEntry {
        int state;
        SoftReference<Drawable> iconRef;
    }

    public final class IconLoaderThread extends HandlerThread implements Handler.Callback {
        Handler handler;
        /**
         * Reused list of the apps claimed in the current pass; it is used only on the loader
         * thread.
         */
        private final ArrayList<HiddenAppHelper.AppInfo> pendingApps = new ArrayList<HiddenAppHelper.AppInfo>();


        public IconLoaderThread() {
            super("AppIconLoader");
        }

        /**
         * Setting state 1 claims an entry, so the same app is not queued twice in one pass.
         * MESSAGE_BIND_ICONS is posted at the end even when nothing was claimed, so waiting views
         * are always retried.
         */
        @Override
        public final boolean handleMessage(Message msg) {
            AppIconManager iconManager = AppIconManager.this;
            ArrayList<HiddenAppHelper.AppInfo> apps = this.pendingApps;
            apps.clear();
            for (HiddenAppHelper.AppInfo appInfo : iconManager.viewIcons.values()) {
                IconCacheEntry iconCacheEntry = iconManager.iconCache.get(appInfo);
                if ((iconCacheEntry != null) && (iconCacheEntry.state == 0)) {
                    iconCacheEntry.state = 1;
                    apps.add(appInfo);
                }
            }
            if (this.pendingApps.size() != 0) {
                Drawable icon = null;
            /* Do the heavy lifting (loading of icons) */
                for (Iterator<HiddenAppHelper.AppInfo> iterator = this.pendingApps.iterator(); iterator.hasNext(); ) {
                    HiddenAppHelper.AppInfo appInfo = iterator.next();
                    // Loading is the slow step. Passing null makes getIcon return null when the
                    // package file is missing, which stores a finished entry with no icon.
                    icon = appInfo.getIcon(null);
                    // If the manager is paused during loading, the result is dropped and the entry
                    // stays in state 1 until bindIcon resets it.
                    if (!AppIconManager.this.paused) {
                        IconCacheEntry iconCacheEntry = new IconCacheEntry();
                        iconCacheEntry.state = 2;
                        if (icon != null)
                            try {
                                iconCacheEntry.iconRef = new SoftReference<Drawable>(icon);
                            } catch (OutOfMemoryError _ex) {
                            }
                        // The finished entry replaces the claimed one in the concurrent map
                        // instead of being changed in place.
                        iconManager.iconCache.put(appInfo, iconCacheEntry);
                    }
                    iterator.remove();
                }
                for (int i = 0, size = this.pendingApps.size(); i < size; i++) {
                    HiddenAppHelper.AppInfo appInfo = this.pendingApps.get(i);
                    if (AppIconManager.this.paused)
                        continue;
                    IconCacheEntry iconCacheEntry = new IconCacheEntry();
                    iconCacheEntry.state = 2;
                    iconManager.iconCache.put(appInfo, iconCacheEntry);
                }
            }
            AppIconManager.this.handler.sendEmptyMessage(MESSAGE_BIND_ICONS);
            return true;
        }
    }
}
