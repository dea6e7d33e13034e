package com.alsato.boost.phoneboost.business;

import com.alsato.boost.phoneboost.model.RunningApp;

/**
 * Passed to a running-app scan: the scan stops early once isCancelled() is true, and reports each
 * app it has sized together with the total found so far.
 */
public interface BoostProgressCallback {
    boolean isCancelled();

    void onProgress(long currentSize, RunningApp app);
}
