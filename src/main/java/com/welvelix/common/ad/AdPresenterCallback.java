package com.welvelix.common.ad;

import com.welvelix.common.ad.presenter.listener.AdPresenterListener;

/**
 * Callback the ad service sets on the presenters it keeps.
 */
public interface AdPresenterCallback extends AdPresenterListener {
}
