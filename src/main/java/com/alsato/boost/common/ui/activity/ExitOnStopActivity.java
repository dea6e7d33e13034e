/*
 * An MVP activity base that finishes itself in onStop whenever finishOnStop is true, so the screen
 * doesn't stay behind once it stops being visible.
 */
package com.alsato.boost.common.ui.activity;

import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class ExitOnStopActivity<P extends Presenter> extends MvpActivity<P> {
    private boolean finishOnStop = false;

    @Override
    public void onStop() {
        super.onStop();
        if (finishOnStop) {
            finish();
        }
    }
}
