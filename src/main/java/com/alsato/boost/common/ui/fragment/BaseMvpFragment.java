package com.alsato.boost.common.ui.fragment;

import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpFragment;

/**
 * Base of the main screen's tab fragments (entry, hidden apps, more): an MVP fragment of the
 * shared framework.
 */
public abstract class BaseMvpFragment<P extends Presenter> extends MvpFragment<P> {
}
