package com.alsato.boost.common;

public final class AnalyticsHelper {


    /**
     * The event name is "enter_" plus the feature, with "where" set to from.
     */
    public static void logEnter(String featureName, String from) {
        com.welvelix.common.event.CallbackRegistry.getInstance().sendEvent("enter_" + featureName, new com.welvelix.common.event.CallbackRegistry.EventParams().add("where", from).params);
    }


}
