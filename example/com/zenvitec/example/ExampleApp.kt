/*
 * Sets up the SDK in an Application's onCreate. It initializes ZenvitecSdk with an app id and a
 * feed unit, hands it the Rx error handler, and sets the user profile with a listener that only
 * logs. It then starts Adfit and reports the completed action. Each id is read from a system
 * property with a fixed fallback, so a launcher can supply its own.
 */
package com.zenvitec.example

import android.app.Application
import android.util.Log
import com.zenvitec.buzzad.benefit.BuzzAdBenefitConfig
import com.zenvitec.buzzad.benefit.FeedConfig
import com.zenvitec.sdk.ZenvitecSdk
import com.zenvitec.sdk.ZenvitecSetUserProfileListener
import com.zenvitec.sdk.adfit.Adfit

/** An app's Application, which sets the SDK up as an app does. */
open class ExampleApp : Application() {

    override fun onCreate() {
        super.onCreate()
        val appId = System.getProperty("example.appId", "example-app")
        val feedUnitId = System.getProperty("example.feedUnitId", "example-feed")
        ZenvitecSdk.initialize(this, BuzzAdBenefitConfig(appId, FeedConfig(feedUnitId)))
        ZenvitecSdk.delegateRxErrorHandler()
        ZenvitecSdk.setUserProfile(System.getProperty("example.userId", "example-user"), listener = object : ZenvitecSetUserProfileListener {
            override fun loggedIn() { Log.i(TAG, "logged in") }
            override fun loggedOut() { Log.i(TAG, "logged out") }
            override fun onSessionReady() { Log.i(TAG, "session ready") }
            override fun onFailure(errorType: ZenvitecSetUserProfileListener.ErrorType) { Log.i(TAG, "failed: $errorType") }
        })
        // Adfit is given the same app id as the SDK config.
        Adfit.init(this, appId)
        Adfit.actionCompleted(this)
    }

    companion object {
        const val TAG = "ExampleApp"
    }
}
