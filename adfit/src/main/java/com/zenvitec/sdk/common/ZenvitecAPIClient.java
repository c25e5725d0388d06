package com.zenvitec.sdk.common;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.URI;

/**
 * Sends requests on the caller's thread: handlers made on a thread without a Looper are refused
 * by loopj's AsyncHttpClient.
 */
public class ZenvitecAPIClient {

    /** Setting that points requests at another host, such as http://127.0.0.1:8080; the path stays. */
    public static final String HOST_PROPERTY = "zenvitec.api.host";

    static final SyncHttpClient client = new SyncHttpClient();

    public static void post( String url, RequestParams params, ResponseHandlerInterface responseHandler ) {
        String host = System.getProperty( HOST_PROPERTY );
        if( host != null ) {
            url = host + URI.create( url ).getPath();
        }
        client.post( url, params, responseHandler );
    }
}
