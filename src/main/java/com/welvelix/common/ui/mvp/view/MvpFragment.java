package com.welvelix.common.ui.mvp.view;

import com.welvelix.common.ui.activity.tabactivity.TabFragment;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.presenter.PresenterDelegate;

/**
 * A fragment with the presenter named by its {@code @RequiresPresenter}: created in onCreate,
 * given the fragment as its view on the first start after the fragment's views are built (so the
 * presenter may use them), told of each start and stop, dropped with the views and destroyed with
 * the fragment.
 */
public abstract class MvpFragment<P extends Presenter> extends TabFragment implements MvpView {
    public final PresenterDelegate<P> presenterHolder = new PresenterDelegate<>(getClass());
    private boolean viewTaken;

    @Override
    public void onStart() {
        super.onStart();
        P presenter = presenterHolder.get();
        if (presenter != null) {
            if (!viewTaken) {
                viewTaken = true;
                presenter.takeView(this);
            }
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        P presenter = presenterHolder.get();
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        P presenter = presenterHolder.get();
        if (presenter != null && viewTaken) {
            viewTaken = false;
            presenter.dropView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        P presenter = presenterHolder.get();
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

}
