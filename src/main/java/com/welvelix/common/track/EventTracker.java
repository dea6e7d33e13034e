package com.welvelix.common.track;

import java.util.Map;

/**
 * Event sending for screens that name the tracker rather than the registry; every event goes
 * through {@link CallbackRegistry} to the registered handlers.
 */
public final class EventTracker {
    private static final EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public void sendEvent(String eventName, Map<String, String> params) {
        CallbackRegistry.getInstance().sendEvent(eventName, params);
    }

    public static final class EventParams {
        private EventParams() {
        }

        public static Map<String, String> withValue(String value) {
            return CallbackRegistry.EventParam.of(value);
        }
    }

    public static final class ParamsBuilder extends CallbackRegistry.EventParams {
        @Override
        public ParamsBuilder add(String key, String value) {
            super.add(key, value);
            return this;
        }
    }
}
