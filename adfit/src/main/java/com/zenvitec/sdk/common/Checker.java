/*
 * Stores two flags for the tracker report in a private SharedPreferences file: whether a result
 * has arrived and whether a report must be retried. Each read gives false when the key is absent.
 * Each write goes through apply, so the in-memory value changes at once while the disk write is
 * queued.
 */
package com.zenvitec.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the tracker's outcome in the app's SharedPreferences, so that it outlives the process.
 */
public class Checker {

    static final String PREFERENCES = "com.zenvitec.sdk.adfit";
    static final String RESULT_RECEIVED = "result_received";
    static final String NEED_RETRY = "need_retry";

    static SharedPreferences preferences( Context context ) {
        return context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
    }

    public static boolean isResultReceived( Context context ) {
        return preferences( context ).getBoolean( RESULT_RECEIVED, false );
    }

    public static void resultReceived( Context context ) {
        preferences( context ).edit().putBoolean( RESULT_RECEIVED, true ).apply();
    }

    public static boolean isNeedRetry( Context context ) {
        return preferences( context ).getBoolean( NEED_RETRY, false );
    }

    public static void setNeedRetry( Context context, boolean needRetry ) {
        preferences( context ).edit().putBoolean( NEED_RETRY, needRetry ).apply();
    }
}
