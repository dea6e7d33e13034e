package com.welvelix.common.ad.presenter.callback;

import com.welvelix.common.ad.presenter.listener.AdPresenterListener;

/**
 * A presenter callback that needs only some of the events.
 */
public interface SimpleAdPresenterCallback extends AdPresenterListener {
}
