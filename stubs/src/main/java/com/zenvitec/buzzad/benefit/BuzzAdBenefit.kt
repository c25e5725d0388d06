// Stand-in for the maker's ad-benefit service, which no registry serves: it keeps what it is given
// in memory and opens a session for a profile with a user id.
package com.zenvitec.buzzad.benefit

import android.app.Application
import com.zenvitec.buzzad.benefit.core.auth.SessionReadyListener
import com.zenvitec.buzzad.benefit.core.models.UserProfile
import java.util.UUID
import kotlin.concurrent.thread

class FeedConfig(val unitId: String?)

class BuzzAdBenefitConfig(val appId: String, val feedConfig: FeedConfig?)

object BuzzAdBenefit {
    var profile: UserProfile? = null

    fun init(application: Application, config: BuzzAdBenefitConfig) {
        BuzzAdBenefitBase.current = BuzzAdBenefitBase(config)
    }

    fun getUserProfile() = profile

    fun setUserProfile(userProfile: UserProfile?, listener: SessionReadyListener? = null) {
        profile = userProfile
        thread {
            if (userProfile?.userId == null) {
                listener?.onFailure(IllegalArgumentException("no user id"))
            } else {
                BuzzAdBenefitBase.getInstance().core.authManager.authToken = UUID.randomUUID().toString()
                listener?.onSuccess()
            }
        }
    }
}

class BuzzAdBenefitBase(val config: BuzzAdBenefitConfig) {
    class AuthManager(var authToken: String? = null)
    class Core(val authManager: AuthManager = AuthManager())

    val core = Core()
    var boosterEnabled = true

    fun setBuzzBoosterEnabled(enabled: Boolean) {
        boosterEnabled = enabled
    }

    companion object {
        var current: BuzzAdBenefitBase? = null

        fun getInstance() = checkNotNull(current) { "BuzzAdBenefit.init has not been called" }
    }
}
