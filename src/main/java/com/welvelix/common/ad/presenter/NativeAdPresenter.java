/*
 * Presenter of a native placement that keeps the asset loader and renderer it is given. Loading
 * and showing are the base class's. Both fields are package-private, so other presenter classes of
 * this package can reach them.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ad.display.AdRenderer;
import com.welvelix.common.ad.display.NativeAdLoader;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.provider.AdSource;

/**
 * Presenter of an ad laid out in the app's own views.
 */
public class NativeAdPresenter extends AdPresenter {
    final NativeAdLoader nativeAdLoader;
    final AdRenderer adRenderer;

    public NativeAdPresenter(Context context, AdPlacement adPlacement, AdSource[] adSources,
                             NativeAdLoader nativeAdLoader, AdRenderer adRenderer) {
        super(context, adPlacement, adSources);
        this.nativeAdLoader = nativeAdLoader;
        this.adRenderer = adRenderer;
    }
}
