/*
 * Registers a handler on the shared CallbackRegistry, with the application as its context, and
 * checks that one AnalyticsHelper.logEnter call reaches the handler as exactly one event.
 */
package com.welvelix.common.track;

import static org.junit.Assert.assertEquals;

import com.alsato.boost.common.AnalyticsHelper;
import com.welvelix.common.track.handler.TrackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallbackRegistryTest {

    @Test
    public void registeredTrackerReceivesTheEventsScreensSend() {
        final List<String> received = new ArrayList<>();
        CallbackRegistry registry = CallbackRegistry.getInstance();
        registry.context = RuntimeEnvironment.getApplication();
        registry.register(new TrackHandler() {
            @Override
            public void onEvent(String eventName, Map<String, String> params) {
                // Each event is recorded as one string: its name, then the toString of its
                // parameter map.
                received.add(eventName + " " + params);
            }
        });

        AnalyticsHelper.logEnter("cpu_cooler", "Toolbar");

        assertEquals(1, received.size());
        // The first argument becomes the event name after "enter_", and the second becomes the
        // value of the "where" parameter.
        assertEquals("enter_cpu_cooler {where=Toolbar}", received.get(0));
    }
}
