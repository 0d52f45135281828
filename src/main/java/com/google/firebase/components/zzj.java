/*
 * Lazily creates one component with double-checked locking. The first get() runs the factory under
 * the lock, caches the result and drops the provider so the factory and container can be released.
 * Because a sentinel marks the unset state, a null result is cached too.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzj<T> implements Provider<T> {
   private static final Object UNINITIALIZED = new Object();
   private volatile Object instance = UNINITIALIZED;
   private volatile Provider<T> provider;

   zzj(ComponentFactory<T> factory, ComponentContainer container) {
      this.provider = () -> factory.create(container);
   }

   @Override
   public final T get() {
      T t = (T) this.instance;
      if (t == UNINITIALIZED) {
         synchronized(this) {
            t = (T) this.instance;
            if (t == UNINITIALIZED) {
               t = this.provider.get();
               this.instance = t;
               this.provider = null;
            }
         }
      }

      return t;
   }
}
