/*
 * Tests two Firebase component classes by their behaviour. zzh holds published events until
 * publishing is enabled, then hands each one to its subscriber's executor. zzj calls its factory
 * only on the first get and keeps the result, even when it is null.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ComponentsTest {

    @Test
    public void eventsQueueUntilStartedThenRunOnTheHandlersExecutor() {
        // The bus's own executor runs tasks at once, while the handler's executor only collects
        // them, so the test decides when they run.
        zzh bus = new zzh(Runnable::run);
        List<Runnable> executor = new ArrayList<>();
        List<String> handled = new ArrayList<>();
        EventHandler<String> handler = event -> handled.add(event.getPayload());
        bus.subscribe(String.class, executor::add, handler);
        bus.publish(new Event<>(String.class, "early"));
        // An Integer event has no subscriber and must not reach the String handler's executor.
        bus.publish(new Event<>(Integer.class, 1));
        assertTrue(executor.isEmpty());

        bus.enablePublishingAndFlushPending();
        // A second enable must not deliver the held event twice.
        bus.enablePublishingAndFlushPending();
        assertEquals(1, executor.size());
        executor.get(0).run();
        assertEquals(Arrays.asList("early"), handled);

        bus.unsubscribe(String.class, handler);
        // After unsubscribe, a new event queues nothing.
        bus.publish(new Event<>(String.class, "late"));
        assertEquals(1, executor.size());
    }

    @Test
    public void providerRunsTheFactoryOnceAndKeepsANullResult() {
        int[] calls = {0};
        zzj<Object> provider = new zzj<>(container -> {
            calls[0]++;
            return null;
        }, null);
        assertNull(provider.get());
        assertNull(provider.get());
        assertEquals(1, calls[0]);
    }
}
