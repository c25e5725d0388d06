// Stand-in for the maker's reward service, which no registry serves: it keeps its config, user,
// token and listeners in memory and tells the listeners of a changed user.
package com.zenvitec.booster.external

import android.app.Application

data class BuzzBoosterConfig(val appId: String, val unitId: String)

data class UserEvent(val user: BuzzBoosterUser?)

interface UserEventListener {
    fun onUserEvent(userEvent: UserEvent)
}

data class BuzzBoosterUser(
    val userId: String,
    val optInMarketing: Boolean? = null,
    val properties: Map<String, String> = emptyMap(),
) {
    class Builder {
        private var userId = ""
        private var optInMarketing: Boolean? = null
        private val properties = mutableMapOf<String, String>()

        fun setUserId(userId: String) = apply { this.userId = userId }
        fun setOptInMarketing(optInMarketing: Boolean) = apply { this.optInMarketing = optInMarketing }
        fun addProperty(key: String, value: String) = apply { properties[key] = value }
        fun build() = BuzzBoosterUser(userId, optInMarketing, properties.toMap())
    }
}

class BuzzBooster(val config: BuzzBoosterConfig) {
    val listeners = mutableListOf<UserEventListener>()
    var user: BuzzBoosterUser? = null
    var token: String? = null

    fun addUserEventListener(listener: UserEventListener) {
        listeners += listener
    }

    companion object {
        var current: BuzzBooster? = null

        fun getInstance() = current

        fun init(application: Application, config: BuzzBoosterConfig) {
            current = BuzzBooster(config)
        }

        fun setUser(user: BuzzBoosterUser?) {
            current?.run {
                this.user = user
                listeners.forEach { it.onUserEvent(UserEvent(user)) }
            }
        }

        fun setAuthorizationToken(token: String) {
            current?.token = token
        }
    }
}
