/*
 * Supplies the currently live MainService, or null when none exists, as the target service for the
 * base class.
 */
package com.alsato.boost.main.service;

import android.app.Service;

import com.alsato.boost.common.ForegroundServiceBase;

public class MainHelperService extends ForegroundServiceBase {

    @Override
    public final Service createTargetService() {
        return MainService.instance;
    }
}
