/*
 * Robolectric tests for how ZenvitecSdk drives the ad-benefit and booster services from the stubs
 * module, which keep their state in memory. Before each test the SDK's static fields are reset by
 * reflection and the services' singletons are cleared. The tests cover initialize with and without
 * a feed unit, disabling the booster before and after initialize, logging a user in and out, how
 * the Rx error handler sorts errors, and the data binder mapper that binds nothing.
 */
package com.zenvitec.sdk

import android.os.Looper
import android.view.View
import com.zenvitec.booster.external.*
import com.zenvitec.buzzad.benefit.*
import com.zenvitec.buzzad.benefit.core.models.UserProfile
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ZenvitecSdkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val heard = mutableListOf<String>()
    private val listener = object : ZenvitecSetUserProfileListener {
        override fun loggedIn() { heard += "loggedIn" }
        override fun loggedOut() { heard += "loggedOut" }
        // BuzzAdBenefit.setUserProfile, as given in stubs, reports success from a new thread, so
        // true here means ZenvitecSdk moved the call onto the main thread.
        override fun onSessionReady() { heard += "ready on main: ${Looper.myLooper() == Looper.getMainLooper()}" }
        override fun onFailure(errorType: ZenvitecSetUserProfileListener.ErrorType) { heard += errorType.name }
    }

    /** The SDK and the services keep process-wide state, which outlives a test in Robolectric. */
    @Before
    fun startFresh() {
        // set(null, value) works only on static fields, and renaming any of these fields in
        // ZenvitecSdk makes getDeclaredField throw NoSuchFieldException in every test.
        mapOf("application" to null, "defaultFeedUnitId" to null, "buzzBoosterEnabled" to true, "userId" to "")
            .forEach { (name, value) -> ZenvitecSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value) }
        BuzzAdBenefit.profile = null
        BuzzAdBenefitBase.current = null
        BuzzBooster.current = null
    }

    private fun initialize(feedUnitId: String? = "feed-1") =
        ZenvitecSdk.initialize(application, BuzzAdBenefitConfig("app-1", FeedConfig(feedUnitId)))

    @Test
    fun initializeInitsBothServicesWithTheEarlierUserButNotWithoutFeedUnit() {
        // With a null feed unit, initialize logs an error and leaves the ad-benefit service
        // uninitialized.
        initialize(null)
        assertNull(BuzzAdBenefitBase.current)
        assertEquals("initialize: defaultFeedUnitId is null", ShadowLog.getLogsForTag("ZenvitecSdk").last().msg)

        // A profile set before initialize is handed to the booster, so earlier-user becomes
        // BuzzBoosterUser("earlier-user").
        BuzzAdBenefit.profile = UserProfile("earlier-user", null, 0)
        initialize()
        assertEquals("app-1", BuzzAdBenefitBase.getInstance().config.appId)
        // Both types are data classes, so equality compares their fields one by one.
        assertEquals(BuzzBoosterConfig("app-1", "feed-1"), BuzzBooster.getInstance()!!.config)
        assertEquals(BuzzBoosterUser("earlier-user"), BuzzBooster.getInstance()!!.user)
        assertTrue(ZenvitecSdk.isInitialized)
    }

    @Test
    fun disableBuzzBoosterBeforeOrAfterInitialize() {
        // Disabling before initialize keeps the booster from being created at all.
        ZenvitecSdk.disableBuzzBooster()
        initialize()
        assertNull(BuzzBooster.getInstance())
        assertFalse(BuzzAdBenefitBase.getInstance().boosterEnabled)

        // startFresh is called by hand to clear state between the two halves of the test.
        startFresh()
        initialize()
        ZenvitecSdk.disableBuzzBooster()
        ZenvitecSdk.setUserProfile("user-1")
        assertFalse(BuzzAdBenefitBase.getInstance().boosterEnabled)
        // After disabling, a new user is not passed on, though the booster created by initialize
        // remains.
        assertNull(BuzzBooster.getInstance()!!.user)
    }

    @Test
    fun logInReachesBothServicesAndReadiesTheSession() {
        initialize()
        ZenvitecSdk.setUserProfile("user-1", UserProfile.Gender.FEMALE, 1990, true, "tier" to "gold", listener)
        // loggedIn is heard at once, while session readiness comes later from another thread.
        assertEquals(listOf("loggedIn"), heard)
        assertTrue(ZenvitecSdk.isUserProfileSet)
        val booster = BuzzBooster.getInstance()!!
        // The opt-in flag and the pair become the booster user's optInMarketing and properties.
        assertEquals(BuzzBoosterUser("user-1", true, mapOf("tier" to "gold")), booster.user)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits for the second callback, which comes only once the main looper runs it.
        while (heard.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("ready on main: true", heard.last())
        // The token set when the session opened is copied to the booster.
        assertEquals(BuzzAdBenefitBase.getInstance().core.authManager.authToken, booster.token)

        // The profile builder keeps the old gender when given null but always takes the birth
        // year, so FEMALE stays while 1990 becomes 0.
        ZenvitecSdk.setUserProfile("user-2")
        val profile = BuzzAdBenefit.getUserProfile()!!
        assertEquals(listOf("user-2", UserProfile.Gender.FEMALE, 0), listOf(profile.userId, profile.gender, profile.birthYear))
    }

    @Test
    fun logOutOrEmptyIdClearsBothServicesAndBeforeInitializeNothingChanges() {
        // Before initialize nothing is stored, and the listener hears NOT_INITIALIZED.
        ZenvitecSdk.setUserProfile("user-1", listener = listener)
        assertNull(BuzzAdBenefit.getUserProfile())

        initialize()
        // Both ids clear both services, but a null id is a logout while an empty id is a failure,
        // as the final list shows.
        for (userId in listOf(null, "")) {
            ZenvitecSdk.setUserProfile("user-1")
            ZenvitecSdk.setUserProfile(userId, listener = listener)
            assertNull(BuzzAdBenefit.getUserProfile())
            assertNull(BuzzBooster.getInstance()!!.user)
            assertFalse(ZenvitecSdk.isUserProfileSet)
        }
        assertEquals(listOf("NOT_INITIALIZED", "loggedOut", "INVALID_USER_ID"), heard)
    }

    @Test
    fun rxErrorsAreUnwrappedThenDroppedRethrownOrLogged() {
        val rethrown = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Rethrown errors go to the thread's uncaught-exception handler, so a recording one
        // replaces it until finally.
        thread.setUncaughtExceptionHandler { _, error -> rethrown += error }
        ZenvitecSdk.delegateRxErrorHandler()
        try {
            val other = Exception("other")
            // RxJavaPlugins.onError wraps errors other than its known bug types, here IOException,
            // InterruptedException and the plain Exception, in UndeliverableException. The logged
            // throwable can equal other only because the handler unwraps it.
            listOf(IOException(), InterruptedException(), IllegalArgumentException(), IllegalStateException(), other)
                .forEach { RxJavaPlugins.onError(it) }
            assertEquals(listOf(IllegalArgumentException::class, IllegalStateException::class), rethrown.map { it::class })
            assertEquals(listOf(other), ShadowLog.getLogsForTag("ZenvitecSdk").map { it.throwable })
        } finally {
            thread.uncaughtExceptionHandler = handler
            // reset removes the installed handler, so later tests get RxJava's default.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun dataBinderMapperBindsNoLayouts() {
        val mapper = DataBinderMapperImpl()
        assertNull(mapper.getDataBinder(null, View(application), 1))
        assertNull(mapper.getDataBinder(null, arrayOf(View(application)), 1))
        assertEquals(0, mapper.getLayoutId("layout/any_0"))
        // Data binding reserves property id 0 for _all, so the mapper still names it.
        assertEquals("_all", mapper.convertBrIdToString(0))
        assertTrue(mapper.collectDependencies().single() is androidx.databinding.library.baseAdapters.DataBinderMapperImpl)
    }
}
