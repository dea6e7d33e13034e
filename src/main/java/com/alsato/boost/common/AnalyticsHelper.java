/*
 * Sends a tracking event named "enter_" plus the feature name, with the caller's source under the
 * key "where".
 */
package com.alsato.boost.common;

public final class AnalyticsHelper {


    public static void logEnter(String featureName, String from) {
        com.welvelix.common.track.CallbackRegistry.getInstance().sendEvent("enter_" + featureName, new com.welvelix.common.track.CallbackRegistry.EventParams().add("where", from).params);
    }


}
