/*
 * Callbacks through which ZenvitecSdk.setUserProfile reports login, logout, session readiness and
 * failures.
 */
package com.zenvitec.sdk

@Suppress("unused")
interface ZenvitecSetUserProfileListener {
    fun loggedIn()
    fun loggedOut()
    fun onSessionReady()

    fun onFailure(errorType: ErrorType)

    enum class ErrorType {
        NOT_INITIALIZED,
        INVALID_USER_ID,
    }
}
