package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus. Events published before enablePublishingAndFlushPending() is called are queued. After that, each handler runs on
 * the executor it was registered with.
 */
class zzh implements Publisher, Subscriber {
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
   private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
   private final Executor defaultExecutor;

   zzh(Executor executor) {
      this.defaultExecutor = executor;
   }

   /**
    * Returns the live entry set of a ConcurrentHashMap, so iteration outside the lock tolerates
    * concurrent subscribe and unsubscribe calls.
    */
   private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
      Map handlers = handlerMap.get(event.getType());
      return handlers == null ? Collections.emptySet() : handlers.entrySet();
   }

   @Override
   public void publish(Event<?> event) {
      Preconditions.checkNotNull(event);
      // While pendingEvents is non-null, the bus is still buffering. Adding to the queue under the
      // lock means no event slips past a concurrent enablePublishingAndFlushPending() drain.
      synchronized(this) {
         if (pendingEvents != null) {
            pendingEvents.add(event);
            return;
         }
      }

      // Dispatch happens outside the lock, so a handler that publishes or subscribes cannot
      // deadlock.
      for(Map.Entry<EventHandler<Object>, Executor> handler : getHandlers(event)) {
         handler.getValue().execute(() -> ((EventHandler) handler.getKey()).handle(event));
      }

   }

   @Override
   public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
      subscribe(cls, defaultExecutor, eventHandler);
   }

   @Override
   public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
      Preconditions.checkNotNull(cls);
      Preconditions.checkNotNull(eventHandler);
      Preconditions.checkNotNull(executor);
      if (!handlerMap.containsKey(cls)) {
         handlerMap.put(cls, new ConcurrentHashMap<EventHandler<Object>,Executor>());
      }

      // The same handler registered twice keeps only the last executor.
      handlerMap.get(cls).put((EventHandler<Object>) eventHandler, executor);
   }

   @Override
   public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
      Preconditions.checkNotNull(cls);
      Preconditions.checkNotNull(eventHandler);
      if (handlerMap.containsKey(cls)) {
         ConcurrentHashMap<EventHandler<Object>, Executor> classQueue = handlerMap.get(cls);
         classQueue.remove(eventHandler);
         // Empty per-type maps are dropped, so lookups for that type return the empty set.
         if (classQueue.isEmpty()) {
            handlerMap.remove(cls);
         }
      }

   }

   /**
    * Switches the bus from buffering to live delivery, only once. Later calls find pendingEvents
    * null and do nothing.
    */
   final void enablePublishingAndFlushPending() {
      Queue<Event<?>> queue = null;
      synchronized(this) {
         if (pendingEvents != null) {
            queue = pendingEvents;
            // Nulling pendingEvents under the lock makes every later publish dispatch directly, while this
            // thread replays the queue it took.
            pendingEvents = null;
         }
      }

      if (queue != null) {
         for(Event<?> event : queue) {
            publish(event);
         }
      }

   }
}
