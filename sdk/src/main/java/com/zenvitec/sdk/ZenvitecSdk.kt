/*
 * Holds the SDK's process-wide state and wraps BuzzAdBenefit and, unless disabled, BuzzBooster
 * behind one entry point. initialize must run first: it records the application and the feed unit
 * id, and setUserProfile refuses to work until both are set. setUserProfile turns a null or empty
 * id into a logout; otherwise it stores the id, sends a profile to BuzzAdBenefit and a user to
 * BuzzBooster, and forwards the auth token once the session is ready. buzzBoosterEnabled gates
 * every BuzzBooster call here, so disableBuzzBooster only skips BuzzBooster setup if called before
 * initialize.
 */
package com.zenvitec.sdk

import android.app.Application
import com.zenvitec.booster.external.BuzzBooster
import com.zenvitec.booster.external.BuzzBoosterConfig
import com.zenvitec.booster.external.BuzzBoosterUser
import com.zenvitec.booster.external.UserEvent
import com.zenvitec.booster.external.UserEventListener
import com.zenvitec.buzzad.benefit.BuzzAdBenefit
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.buzzad.benefit.BuzzAdBenefitConfig
import com.zenvitec.buzzad.benefit.core.auth.SessionReadyListener
import com.zenvitec.buzzad.benefit.core.models.UserProfile
import com.zenvitec.lib.BuzzLog
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ZenvitecSdk {

    private const val TAG = "ZenvitecSdk"

    val versionName: String
        get() = BuildConfig.VERSION_NAME

    /**
     * An empty string means no user is logged in; isUserProfileSet reads it.
     */
    private var userId: String = ""
    private var application: Application? = null
    private var defaultFeedUnitId: String? = null
    /**
     * Starts true; once disableBuzzBooster clears it, nothing here sets it back.
     */
    private var buzzBoosterEnabled: Boolean = true

    @JvmStatic
    val isInitialized: Boolean
        get() = (application != null && defaultFeedUnitId != null)

    @JvmStatic
    val isUserProfileSet: Boolean
        get() = userId.isNotEmpty()

    @JvmStatic
    fun initialize(application: Application, buzzAdBenefitConfig: BuzzAdBenefitConfig) {
        // A config without a feed unit id aborts before either library is initialized, leaving
        // isInitialized false.
        val defaultFeedUnitId = buzzAdBenefitConfig.feedConfig?.unitId
        if (defaultFeedUnitId == null) {
            BuzzLog.e(TAG, "initialize: defaultFeedUnitId is null")
            return
        }
        BuzzAdBenefit.init(application, buzzAdBenefitConfig)

        if (buzzBoosterEnabled) {
            initBuzzBooster(buzzAdBenefitConfig.appId, defaultFeedUnitId, application)
        } else {
            disableBuzzBooster()
        }

        // Assigned last, so isInitialized only turns true after the library setup above has run.
        this.application = application
        this.defaultFeedUnitId = defaultFeedUnitId
    }

    private fun getBuzzBooster(): BuzzBooster? {
        return if (buzzBoosterEnabled) {
            BuzzBooster.getInstance()
        } else {
            null
        }
    }

    private fun initBuzzBooster(appId: String, defaultFeedUnitId: String, application: Application) {
        val buzzBoosterConfig = BuzzBoosterConfig(appId, defaultFeedUnitId)
        BuzzBooster.init(application, buzzBoosterConfig)
        getBuzzBooster()?.addUserEventListener(object : UserEventListener {
            override fun onUserEvent(userEvent: UserEvent) {
                BuzzLog.d(TAG, "BuzzBooster.UserEventListener onUserEvent: $userEvent")
            }
        })
        // If BuzzAdBenefit already holds a profile with a user id, BuzzBooster gets that same user
        // at once.
        BuzzAdBenefit.getUserProfile()?.userId?.let {
            BuzzBooster.setUser(BuzzBoosterUser(it))
        }
    }

    /**
     * This method is used to disable BuzzBooster.
     */
    @JvmStatic
    fun disableBuzzBooster() {
        buzzBoosterEnabled = false
        try {
            // Any exception from BuzzAdBenefitBase is swallowed, so the local flag is cleared even
            // if this call fails.
            BuzzAdBenefitBase.getInstance().setBuzzBoosterEnabled(false)
        } catch (ignored: Exception) { }
    }

    @JvmStatic
    fun setUserProfile(userId: String?, gender: UserProfile.Gender? = null, birthYear: Int? = null, setOptInMarketing: Boolean? = null, addProperty: Pair<String, String>? = null, listener: ZenvitecSetUserProfileListener? = null) {
        if (!this.isInitialized) {
            BuzzLog.e(TAG, "ZenvitecSdk is not initialized. Please call init() first.")
            listener?.onFailure(ZenvitecSetUserProfileListener.ErrorType.NOT_INITIALIZED)
            return
        } else if (userId.isNullOrEmpty()) {
            //set user profile with null user id
            BuzzAdBenefit.setUserProfile(null)
            if (buzzBoosterEnabled) {
                BuzzBooster.setUser(null)
            }
            ZenvitecSdk.userId = ""
            // null is a logout and an empty string is reported as INVALID_USER_ID; both cases
            // already cleared the profile and user above.
            if (userId == null) {
                BuzzLog.e(TAG, "Logged Out.")
                listener?.loggedOut()
            } else if (userId.isEmpty()) {
                BuzzLog.e(TAG, "User ID must not be empty.")
                listener?.onFailure(ZenvitecSetUserProfileListener.ErrorType.INVALID_USER_ID)
            }
            return
        } else {
            ZenvitecSdk.userId = userId
            // loggedIn fires before the profile is sent, so it does not mean the session is ready;
            // onSessionReady comes later.
            listener?.loggedIn()
        }

        // A null birthYear is sent as 0.
        val userProfile = UserProfile.Builder(BuzzAdBenefit.getUserProfile())
            .userId(userId)
            .gender(gender)
            .birthYear(birthYear ?: 0)
            .build()
        // Only success is acted on; onFailure is empty, so the listener hears nothing when the
        // session fails.
        BuzzAdBenefit.setUserProfile(userProfile, object : SessionReadyListener {
            override fun onSuccess() {
                val authToken = BuzzAdBenefitBase.getInstance().core.authManager.authToken
                if (authToken != null && buzzBoosterEnabled) {
                    BuzzBooster.setAuthorizationToken(authToken)
                }
                // The listener is called on the main dispatcher, whichever thread onSuccess runs
                // on.
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onSessionReady()
                }
            }

            override fun onFailure(throwable: Throwable) {
                // NOP
            }
        })

        if (buzzBoosterEnabled) {
            BuzzBooster.setUser(
                BuzzBoosterUser.Builder()
                    .setUserId(userId)
                    .apply {
                        // Opt-in and the extra property are set only when given, so null leaves
                        // them out of the BuzzBoosterUser.
                        setOptInMarketing?.let {
                            setOptInMarketing(it)
                        }
                        addProperty?.let { (key, value) ->
                            addProperty(key, value)
                        }
                    }
                    .build()
            )
        }
    }

    /**
     * Set the global error handler for RxJava.
     * This handler will catch [UndeliverableException] and propagate appropriate errors.
     */
    @JvmStatic
    fun delegateRxErrorHandler() {
        // Replaces RxJava's global error handler for the whole process, not just for this SDK.
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }
}
