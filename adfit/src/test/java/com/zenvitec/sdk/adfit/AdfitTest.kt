/*
 * Robolectric tests for Adfit's action-completed report against a local Tracker HTTP server, which
 * each test reaches through ZenvitecAPIClient's host property. Each test resets Adfit's key and
 * in-flight flag, starts the report, and runs the main looper until isProcessing turns false or
 * thirty seconds pass. The tests check five cases: one report per install, a pending retry sent by
 * init, a retry flag after a reply without a code or with no server, nothing sent before init, and
 * nothing sent by a second call while one is in flight.
 */
package com.zenvitec.sdk.adfit

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.zenvitec.sdk.common.Checker
import com.zenvitec.sdk.common.ZenvitecAPIClient
import com.zenvitec.stubs.AdvertisingIdService
import com.zenvitec.stubs.Tracker
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AdfitTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, which the setup reads back from the server's
     * address.
     */
    private val tracker = Tracker(0)

    @Before
    fun pointAtTracker() {
        // These values sit on Adfit itself rather than on an instance, so an earlier test's key or
        // flag would otherwise carry over.
        Adfit.APP_KEY = ""
        Adfit.isProcessing = false
        System.setProperty(ZenvitecAPIClient.HOST_PROPERTY, "http://127.0.0.1:${tracker.server.address.port}")
    }

    @After
    fun stopTracker() = tracker.server.stop(0)

    private fun awaitReport() {
        val deadline = System.currentTimeMillis() + 30_000
        // Each pass runs the tasks queued on the main looper, so work that Adfit posts there can
        // finish.
        while (Adfit.isProcessing && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reportAndAwait() {
        Adfit.actionCompleted(context)
        awaitReport()
    }

    /**
     * Each request Adfit sends is expected to log one line starting with url:, so this counts
     * requests.
     */
    private fun reportsSent() = ShadowLog.getLogsForTag(Adfit.LOG_TAG).count { it.msg.startsWith("url:") }

    @Test
    fun actionCompletedReportsOnceToTheTracker() {
        val playServices = AdvertisingIdService()
        // Routes the intent that AdvertisingIdClient binds to this Binder, so the ifa sent is its
        // id.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdvertisingIdService"), playServices)
        Adfit.init(context, "app-1")
        reportAndAwait()
        val expected = mapOf("app_id" to "app-1", "os" to "android", "version" to "1.0", "ifa" to playServices.id)
        assertEquals(listOf(expected), tracker.completions.values.toList())
        assertTrue(Checker.isResultReceived(context))
        // After a result has been received, another call sends nothing, so exactly one url: line
        // is logged in all.
        reportAndAwait()
        assertEquals(1, reportsSent())
    }

    @Test
    fun initSendsAPendingRetry() {
        Checker.setNeedRetry(context, true)
        Adfit.init(context, "app-1")
        awaitReport()
        // The tracker's key is app_id, a slash and ifa. No Play services binding is registered
        // here, so ifa arrives empty and the key is app-1/ rather than app-1/null.
        assertEquals(setOf("app-1/"), tracker.completions.keys)
        assertFalse(Checker.isNeedRetry(context))
    }

    @Test
    fun replyWithoutCodeOrNoTrackerMarksARetry() {
        // Answers 200 with an empty JSON object, so the reply carries no code.
        val noCode = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        noCode.createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.write("{}".toByteArray()); it.close() }
        noCode.start()
        System.setProperty(ZenvitecAPIClient.HOST_PROPERTY, "http://127.0.0.1:${noCode.address.port}")
        Adfit.init(context, "app-1")
        reportAndAwait()
        assertTrue(Checker.isNeedRetry(context))

        // With this server stopped the request cannot connect, and the cleared flag is set again.
        noCode.stop(0)
        Checker.setNeedRetry(context, false)
        reportAndAwait()
        assertTrue(Checker.isNeedRetry(context))
        assertFalse(Checker.isResultReceived(context))
    }

    @Test
    fun beforeInitOnlyAnErrorIsLogged() {
        reportAndAwait()
        assertEquals(0, reportsSent())
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag(Adfit.LOG_TAG).single().type)
    }

    @Test
    fun aSecondCallInFlightSendsNothingAndNoPlayServicesSendsAnEmptyIfa() {
        Adfit.init(context, "app-1")
        // The next call comes while this one is still marked in flight, so only one url: line
        // appears. No Play services binding is registered, so ifa is sent as an empty string.
        Adfit.actionCompleted(context)
        reportAndAwait()
        assertEquals(1, reportsSent())
        assertEquals("", tracker.completions.values.single()["ifa"])
    }
}
