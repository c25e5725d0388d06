// Stand-in for Google Play services' advertising-ID service: a Binder that answers transaction 1
// with an id that it made once. Registering it for the service's intent is the device's part.
package com.zenvitec.stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdService extends Binder {

    public final String id = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
        if( code != 1 ) {
            return super.onTransact( code, data, reply, flags );
        }
        data.enforceInterface( "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService" );
        reply.writeNoException();
        reply.writeString( id );
        return true;
    }
}
