package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Lazy provider: the factory runs at most once, and its result is cached.
 */
final class zzj<T> implements Provider<T> {
   /**
    * Sentinel marking "not created yet", so a factory that returns null is still cached.
    */
   private static final Object zza = new Object();
   private volatile Object zzb = zza;
   private volatile Provider<T> zzc;

   zzj(ComponentFactory<T> factory, ComponentContainer container) {
      this.zzc = () -> factory.create(container);
   }

   @Override
   public final T get() {
      T t = (T) this.zzb;
      if (t == zza) {
         synchronized(this) {
            t = (T) this.zzb;
            // Double-checked under the lock, so two racing threads do not both call the factory.
            if (t == zza) {
               t = this.zzc.get();
               this.zzb = t;
               // Drops the factory and container reference once the value is cached.
               this.zzc = null;
            }
         }
      }

      return t;
   }
}
