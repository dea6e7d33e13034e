package com.welvelix.common.ui.mvp.view;

import android.content.Context;

/**
 * The screen side of an MVP pair. Activities and fragments implement it (or a contract interface
 * extending it) and are handed to their presenter while they live.
 */
public interface MvpView {
    Context getContext();
}
