// Stand-in for the maker's ad-benefit service: hears whether a session opened.
package com.zenvitec.buzzad.benefit.core.auth

interface SessionReadyListener {
    fun onSuccess()
    fun onFailure(throwable: Throwable)
}
