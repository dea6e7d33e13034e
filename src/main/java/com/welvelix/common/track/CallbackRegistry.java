/*
 * Fans named events out to the handlers kept in one shared list. register adds a TrackHandler
 * once; ensureInitialized calls init on each handler once the context holds an Application, and
 * any handler registered after that is initialised at once. sendEvent, which logEvent and dispatch
 * both call, copies the list under the lock and calls onEvent outside it. The nested classes build
 * the string maps passed as event parameters.
 */
package com.welvelix.common.track;

import android.app.Application;
import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.callback.listener.ActivityCallback;
import com.welvelix.common.track.handler.TrackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide registry of the tracking handlers. Screens send named events with optional
 * string parameters here, and every registered handler receives them. The handlers are also the
 * activity callbacks BaseApplication forwards lifecycle calls to.
 */
public final class CallbackRegistry {
    public static final ThLogger logger = ThLogger.create(CallbackRegistry.class.getSimpleName());

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * registry to other threads.
     */
    private static volatile CallbackRegistry instance;

    /**
     * Set by the application before any handler is registered.
     */
    public Context context;

    /**
     * The registered handlers, in registration order.
     */
    public final List<ActivityCallback> callbacks = new ArrayList<>();

    private boolean initialized;

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                // The second check runs under the class lock, so two threads that both saw null
                // still create only one registry.
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    public synchronized void register(TrackHandler handler) {
        // The duplicate check uses equals. Registering the same handler again neither adds it
        // twice nor runs its init again.
        if (callbacks.contains(handler)) {
            return;
        }
        callbacks.add(handler);
        // Before ensureInitialized succeeds, a new handler waits for that call. After it, the
        // handler is initialised here, so late registrations are not skipped.
        if (initialized && context instanceof Application) {
            handler.init((Application) context);
        }
    }

    /**
     * Initialises the registered handlers once, with the application context set by the app.
     */
    public synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        // The flag stays false in this case, so a later call can succeed once the context is set.
        if (!(context instanceof Application)) {
            logger.logWarn("Context is not set, handlers are not initialized");
            return;
        }
        initialized = true;
        for (ActivityCallback callback : callbacks) {
            // The list is public and typed as ActivityCallback, so entries that are not
            // TrackHandlers are skipped rather than cast.
            if (callback instanceof TrackHandler) {
                ((TrackHandler) callback).init((Application) context);
            }
        }
    }

    public void sendEvent(String eventName, Map<String, String> params) {
        logger.logInfo("Event: " + eventName + (params == null ? "" : ", params: " + params));
        List<ActivityCallback> handlers;
        synchronized (this) {
            // A snapshot is taken so handlers run without holding the lock, and a register call
            // during delivery cannot change the list being iterated.
            handlers = new ArrayList<>(callbacks);
        }
        for (ActivityCallback callback : handlers) {
            if (callback instanceof TrackHandler) {
                ((TrackHandler) callback).onEvent(eventName, params);
            }
        }
    }

    public void logEvent(String eventName, Map<String, String> params) {
        sendEvent(eventName, params);
    }

    public void dispatch(String eventName, Map<String, String> params) {
        sendEvent(eventName, params);
    }

    /**
     * A single parameter named "value".
     */
    public static final class EventParam {
        private EventParam() {
        }

        /**
         * Each call returns a new mutable map; for example, of("home") gives {value=home}.
         */
        public static Map<String, String> of(String value) {
            Map<String, String> params = new HashMap<>();
            params.put("value", value);
            return params;
        }
    }

    /**
     * Builds event parameters; params and values are the same map.
     */
    public static class EventParams {
        public final Map<String, String> params = new HashMap<>();
        /**
         * Both fields refer to one map, so a put through either is seen through the other.
         */
        public final Map<String, String> values = params;

        public EventParams add(String key, String value) {
            params.put(key, value);
            return this;
        }

        public EventParams put(String key, String value) {
            return add(key, value);
        }
    }

    public static final class Params extends EventParams {
        public static Map<String, String> of(String value) {
            return EventParam.of(value);
        }

        /**
         * Overrides narrow the return type so chained calls keep the subclass type; the entry is
         * still written by EventParams.add.
         */
        @Override
        public Params put(String key, String value) {
            add(key, value);
            return this;
        }
    }

    public static final class ParamsBuilder extends EventParams {
        @Override
        public ParamsBuilder add(String key, String value) {
            super.add(key, value);
            return this;
        }

        @Override
        public ParamsBuilder put(String key, String value) {
            super.add(key, value);
            return this;
        }
    }
}
