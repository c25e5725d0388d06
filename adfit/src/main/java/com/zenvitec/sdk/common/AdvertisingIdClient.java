/*
 * Fetches the advertising ID by binding to Google Play services' identifier service and sending it
 * one raw binder transaction. getAdvertisingIdInfo binds, then waits up to ten seconds for the
 * connection callback to hand over the IBinder through a CompletableFuture. It writes the
 * interface token, sends transaction 1, reads the reply's exception header and then its string,
 * and wraps that string in an AdInfo. Once bindService has returned true, the finally block
 * recycles both parcels and unbinds, whether the call returns or throws.
 */
package com.zenvitec.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services for the advertising ID over its binder. The connection is delivered
 * on the main thread, so this waits on the caller's thread, which must not be the main one.
 */
public class AdvertisingIdClient {

    static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final int TRANSACTION_GET_ID = 1;

    public static final class AdInfo {
        private final String id;

        AdInfo( String id ) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo( Context context ) throws Exception {
        final CompletableFuture<IBinder> service = new CompletableFuture<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected( ComponentName name, IBinder binder ) {
                // complete keeps only the first value, so a later reconnection with another binder
                // leaves the future as it was.
                service.complete( binder );
            }

            @Override
            public void onServiceDisconnected( ComponentName name ) {
            }
        };
        Intent intent = new Intent( ACTION ).setPackage( PACKAGE );
        // When bindService reports false nothing was bound, so the method throws before the try
        // and never calls unbindService.
        if( !context.bindService( intent, connection, Context.BIND_AUTO_CREATE ) ) {
            throw new IOException( "Google Play services is not available" );
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Without a connection within ten seconds, get throws TimeoutException, and the
            // finally block still unbinds.
            IBinder binder = service.get( 10, TimeUnit.SECONDS );
            if( binder == null ) {
                throw new IOException( "Google Play services is not available" );
            }
            // The token has to be written first: the receiving side checks it against DESCRIPTOR
            // before it reads anything else.
            data.writeInterfaceToken( DESCRIPTOR );
            binder.transact( TRANSACTION_GET_ID, data, reply, 0 );
            // The service writes a status header ahead of its result; readException consumes it
            // and rethrows any remote exception, and the ID string follows it.
            reply.readException();
            return new AdInfo( reply.readString() );
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService( connection );
        }
    }
}
