/*
 * Reports one completed action to a tracking endpoint once an app key has been set. init stores
 * the key in the static APP_KEY, and when Checker reports a pending retry it calls actionCompleted
 * at once. actionCompleted returns early if a result was already received, the key is empty, or a
 * report is in flight. Otherwise it reads the advertising ID on a new thread and passes the
 * parameters to AdfitTracker, whose response handling updates Checker's flags.
 */
package com.zenvitec.sdk.adfit;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.zenvitec.sdk.common.AdvertisingIdClient;
import com.zenvitec.sdk.common.Checker;

public class Adfit {

    /**
     * Stays empty until init runs; actionCompleted treats an empty key as not initialised and logs
     * an error instead of sending.
     */
    static String APP_KEY = "";

    // constant
    static final String LOG_TAG = "adfit-sdk";
    static final String URL_ACTION_COMPLETED = "https://tracker.example/action/pb/cpe/";
    static final String OS = "android";
    static final String VERSION = "1.0";

    /**
     * Keeps sends from overlapping: it is set on the caller's thread before the worker starts and
     * cleared on the worker once send returns.
     */
    static boolean isProcessing = false;

    public static void actionCompleted(  final Context context ) {
        if( Checker.isResultReceived( context ) ) {
            return;
        }

        if( APP_KEY.equals( "" ) ) {
            Log.e( LOG_TAG, "You must call init(Context, String) before actionCompleted(Context)" );
            return;
        }

        if( isProcessing ) {
            return;
        }

        isProcessing = true;

        try {
            new Thread( new Runnable() {
                public void run() {
                    try {
                        // Starts empty so the request still goes out, with an empty ifa, when the
                        // advertising ID lookup throws.
                        String adid = "";
                        try {
                            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo( context );
                            adid = adInfo.getId();

                        } catch( Exception e ) {
                            e.printStackTrace();
                        }

                        RequestParams params = new RequestParams();
                        params.put( "app_id", APP_KEY );
                        params.put( "os", OS );
                        params.put( "version", VERSION );
                        params.put( "ifa", adid );

                        AdfitTracker tracker = new AdfitTracker( context );
                        tracker.send( URL_ACTION_COMPLETED, params );

                        isProcessing = false;
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the app key and resends the action report if a previous attempt needs a retry.
     */
    public static void init(  Context context, String appId ) {
        APP_KEY = appId;

        // Calling init first means the retry send sees the new APP_KEY rather than failing the
        // empty-key check.
        if( Checker.isNeedRetry( context ) ) {
            Log.d( LOG_TAG, "retry" );
            actionCompleted( context );
        }
    }
}
