/*
 * Runs ExampleApp under Robolectric with a local Tracker and an AdvertisingIdService Binder.
 * DeviceApp sets the tracker host property, routes the Play services intent to the Binder and
 * sends logs to standard output before calling super.onCreate, because that call already sends the
 * report. The test then runs the main looper until Checker shows a result or a retry, or thirty
 * seconds pass, and prints what the tracker recorded.
 */
package com.zenvitec.example

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.zenvitec.sdk.common.Checker
import com.zenvitec.sdk.common.ZenvitecAPIClient
import com.zenvitec.stubs.AdvertisingIdService
import com.zenvitec.stubs.Tracker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** ExampleApp on this machine: the tracker and Google Play services are the stand-ins of stubs/. */
class DeviceApp : ExampleApp() {
    val tracker = Tracker(0)

    override fun onCreate() {
        ShadowLog.stream = System.out
        System.setProperty(ZenvitecAPIClient.HOST_PROPERTY, "http://127.0.0.1:${tracker.server.address.port}")
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdvertisingIdService"), AdvertisingIdService())
        super.onCreate()
    }
}

/** Lets Robolectric create the app, then runs its main looper until the tracker has answered. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApp::class)
class ExampleLauncher {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication() as DeviceApp
        val deadline = System.currentTimeMillis() + 30_000
        while (!(Checker.isResultReceived(app) || Checker.isNeedRetry(app)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        // One more pass runs any task posted after the flag was written.
        shadowOf(Looper.getMainLooper()).idle()
        println("The tracker recorded: ${app.tracker.completions.values}")
        app.tracker.server.stop(0)
    }
}
