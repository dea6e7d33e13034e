package com.alsato.boost.shortcutboost.ui.activity;

import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;

/**
 * The one-tap boost run of the shortcut screen: holds the presenter of the screen that is shown
 * and starts its boost when a run begins.
 */
public final class ShortcutBoostSession {

    private static final ShortcutBoostSession instance = new ShortcutBoostSession();

    /**
     * Set while the shortcut screen's presenter has its view.
     */
    public ShortcutBoostContract.Presenter presenter;

    private ShortcutBoostSession() {
    }

    public static ShortcutBoostSession getInstance() {
        return instance;
    }

    public void begin() {
        if (presenter != null) {
            presenter.startBoost();
        }
    }
}
