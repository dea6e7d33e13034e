package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;

/**
 * Creates and holds the presenter of one screen, named by the screen's
 * {@link RequiresPresenter}. A screen without the annotation has no presenter and
 * {@link #getPresenter()} returns null.
 */
public final class PresenterDelegate<P extends Presenter> {
    private final P presenter;

    @SuppressWarnings("unchecked")
    public PresenterDelegate(Class<?> screenClass) {
        RequiresPresenter annotation = screenClass.getAnnotation(RequiresPresenter.class);
        if (annotation == null) {
            presenter = null;
            return;
        }
        try {
            presenter = (P) annotation.value().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create presenter " + annotation.value().getName(), e);
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public P get() {
        return presenter;
    }
}
