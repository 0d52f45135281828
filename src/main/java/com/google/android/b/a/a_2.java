/*
 * Defines a Binder interface for fetching an install referrer Bundle from a service identified by
 * a fixed descriptor string. Stub.asInterface hands callers either the in-process object or a
 * Proxy. Stub.onTransact decodes incoming calls for a server implementation. Both sides use
 * transaction code 1 and mark an optional Bundle with a leading int: 1 when a bundle follows, 0
 * for null. A change to the descriptor, the code or that marker on one side breaks calls from the
 * other.
 */
package com.google.android.b.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements a_2 {
        /**
         * Returns null for a null binder. Returns the local object when the binder lives in this
         * process and implements a_2. Otherwise it wraps the binder in Proxy so calls go through
         * transact.
         */
        public static a_2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof a_2)) {
                return new Proxy(iBinder);
            }
            return (a_2) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is the referrer call. One other code is answered by writing the descriptor,
            // and every remaining code goes to Binder's default handling.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                return true;
            }
            // Rejects a parcel whose interface token differs from the descriptor before any
            // argument is read.
            data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            Bundle result = getInstallReferrer(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            // Written before the result so the caller's readException finds no error, then reads
            // the 1/0 marker.
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        /**
         * Client side used when the binder lives in another process; each call marshals its
         * argument into a parcel and sends it through remote.
         */
        private static class Proxy implements a_2 {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a synchronous call, so reply is filled before transact
                    // returns.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side reported, before the result marker is
                    // read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
