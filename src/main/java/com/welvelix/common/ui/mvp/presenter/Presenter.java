package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * A presenter as the screens drive it: it takes its view once the screen is built, is told when
 * the screen starts and stops, drops the view when the screen's views go away and is destroyed
 * with the screen.
 */
public interface Presenter {
    void takeView(MvpView view);

    void onStart();

    void onStop();

    void dropView();

    void onDestroy();
}
