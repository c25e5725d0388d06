/*
 * Posts the report through ZenvitecAPIClient and records the outcome with Checker. A JSON reply
 * that holds a code field marks the result received and clears the retry flag, whatever that code
 * is. A reply without code, or either failure callback, sets the retry flag, so a later init sends
 * the report again.
 */
package com.zenvitec.sdk.adfit;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenvitec.sdk.common.ZenvitecAPIClient;
import com.zenvitec.sdk.common.Checker;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdfitTracker {

    // constant
    static final String LOG_TAG = "adfit-sdk";

    /**
     * Kept so the response callbacks, which run after send returns, can update Checker's stored
     * flags.
     */
    Context context;

    public AdfitTracker( Context context ) {
        this.context = context;
    }

    public void send( final String url, RequestParams params ) {

        Log.d( LOG_TAG, String.format( "url:%s;params:%s", url, params.toString() ) );

        ZenvitecAPIClient.post( url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d( LOG_TAG, "api call success" );

                // The mere presence of code counts as a final answer; a value other than 200 is
                // only logged and is not retried.
                if( response.has( "code" ) ) {
                    Checker.resultReceived( context );
                    Checker.setNeedRetry( context, false );

                    // optString turns a numeric code into text, so 200 sent as a number still
                    // matches "200".
                    if( response.optString( "code", "0" ).equals( "200" ) ) {
                        Log.d( LOG_TAG, "reward is received" );
                    } else {
                        Log.d( LOG_TAG, String.format( "reward is not received(code:%s)", response.optString( "code", "0" ) ) );
                    }
                } else {
                    // A successful HTTP call whose body lacks code is treated the same as a
                    // failure.
                    Checker.setNeedRetry( context, true );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d( LOG_TAG, "fail" );
                Checker.setNeedRetry( context, true );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d( LOG_TAG, "fail" );
                Checker.setNeedRetry( context, true );
            }
        });
    }
}
