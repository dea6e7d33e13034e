/*
 * Base for the auto boost screens: onCreate inflates the shared layout, then calls initViews and
 * then setupListeners, so listeners can rely on views already found.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.os.Bundle;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class BaseAutoBoostActivity
		<P extends Presenter>
		extends ExitOnStopActivity<P> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.af);
		this.initViews();
		this.setupListeners();
	}

	public abstract void initViews();
	public abstract void setupListeners();
}
