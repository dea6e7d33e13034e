package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Base of the presenters. {@link #view} holds the screen while it is taken and is null otherwise,
 * so work that ends after the screen went away checks it before use.
 * <p>
 * Hooks, in the order they run: {@link #onBindView} and {@link #onTakeView} when the view is
 * taken, {@link #onViewAttached} on every start, {@link #onViewDetached} on every stop,
 * {@link #onDropView} when the view is dropped, {@link #onDestroy} at the end.
 */
public abstract class BaseMvpPresenter<V extends MvpView> implements Presenter {
    protected V view;
    private boolean attached;

    @SuppressWarnings("unchecked")
    @Override
    public final void takeView(MvpView view) {
        this.view = (V) view;
        onBindView((V) view);
        onTakeView(view);
    }

    @Override
    public final void onStart() {
        if (view != null && !attached) {
            attached = true;
            onViewAttached();
        }
    }

    @Override
    public final void onStop() {
        if (attached) {
            attached = false;
            onViewDetached();
        }
    }

    @Override
    public final void dropView() {
        if (view == null) {
            return;
        }
        onStop();
        onDropView();
        view = null;
    }

    @Override
    public void onDestroy() {
    }

    public void onBindView(V view) {
    }

    public void onTakeView(MvpView view) {
    }

    public void onViewAttached() {
    }

    public void onViewDetached() {
    }

    public void onDropView() {
    }
}
