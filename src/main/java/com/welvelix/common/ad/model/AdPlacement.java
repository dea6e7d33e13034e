package com.welvelix.common.ad.model;

import com.welvelix.common.ad.presenter.AdPresenterType;

/**
 * One ad slot of the app, named by its presenter string (e.g. "I_TaskResult", "NB_AutoBoost").
 */
public class AdPlacement {
    public final String adPresenterStr;
    /**
     * The key presenters of this slot are kept under; the presenter string itself.
     */
    public final String adPresenterKey;
    public final String name;
    public final AdPresenterType type;

    public AdPlacement(String adPresenterStr, AdPresenterType type) {
        this.adPresenterStr = adPresenterStr;
        this.adPresenterKey = adPresenterStr;
        this.name = adPresenterStr;
        this.type = type;
    }

    @Override
    public String toString() {
        return type + ":" + adPresenterStr;
    }
}
