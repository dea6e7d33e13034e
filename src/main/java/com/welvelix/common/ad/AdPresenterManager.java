/*
 * Keeps a process-wide registry of presenters keyed by presenter string, and every method locks on
 * presenterMap itself. Code that uses the public map directly has to lock on it too, or it will
 * not be consistent with these methods.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.presenter.AdPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presenters the ad service keeps, by presenter string.
 */
public final class AdPresenterManager {
    private static final AdPresenterManager instance = new AdPresenterManager();

    public final Map<String, AdPresenter> presenterMap = new HashMap<>();

    private AdPresenterManager() {
    }

    public static AdPresenterManager getInstance() {
        return instance;
    }

    public boolean contains(String adPresenterStr) {
        synchronized (presenterMap) {
            return presenterMap.containsKey(adPresenterStr);
        }
    }

    public AdPresenter get(String adPresenterStr) {
        synchronized (presenterMap) {
            return presenterMap.get(adPresenterStr);
        }
    }

    public int getCount() {
        synchronized (presenterMap) {
            return presenterMap.size();
        }
    }

    public List<String> getKeys() {
        synchronized (presenterMap) {
            // Returns a copy, so callers can loop over it while other threads add or remove
            // entries.
            return new ArrayList<>(presenterMap.keySet());
        }
    }

    /**
     * Drops the presenter and destroys it.
     */
    public void remove(String adPresenterStr) {
        AdPresenter presenter;
        synchronized (presenterMap) {
            // Destroy runs after the lock is released, so it never runs while the map is locked.
            presenter = presenterMap.remove(adPresenterStr);
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
