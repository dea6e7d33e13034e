package com.welvelix.common.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.activity.tabactivity.ThinkTabActivity;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.presenter.PresenterDelegate;
import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * An activity with the presenter named by its {@code @RequiresPresenter}: created in onCreate and
 * given the activity as its view, told of each start and stop, and dropped and destroyed in
 * onDestroy. It shows tabs when it gives a tab configuration (see {@link ThinkTabActivity}).
 */
public abstract class MvpActivity<P extends Presenter> extends ThinkTabActivity implements MvpView {
    protected final PresenterDelegate<P> presenterDelegate = new PresenterDelegate<>(getClass());
    /** The same delegate as {@link #presenterDelegate}. */
    protected final PresenterDelegate<P> presenterHolder = presenterDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P presenter = presenterDelegate.getPresenter();
        if (presenter != null) {
            presenter.takeView(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        P presenter = presenterDelegate.getPresenter();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        P presenter = presenterDelegate.getPresenter();
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        P presenter = presenterDelegate.getPresenter();
        if (presenter != null) {
            presenter.dropView();
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Dismisses the dialog fragment shown under the tag, if there is one. State loss is allowed,
     * so this also works after onSaveInstanceState.
     */
    public void dismissDialogFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
