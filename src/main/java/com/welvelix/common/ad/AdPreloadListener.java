package com.welvelix.common.ad;

/**
 * Told about each placement preload.
 */
public interface AdPreloadListener {
    void onPreloadStart(String adPresenterStr);

    void onPreloadSuccess(String adPresenterStr);

    void onPreloadFailed(String adPresenterStr);
}
