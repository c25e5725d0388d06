/*
 * Sorts errors RxJava could not deliver: network and interrupt errors are dropped, programming
 * errors go to the current thread's uncaught-exception handler, and anything else is logged as a
 * warning.
 */
package com.zenvitec.sdk

import com.zenvitec.lib.BuzzLog
import io.reactivex.exceptions.UndeliverableException
import java.io.IOException
import java.net.SocketException

/** Handler for RxJava uncaught exceptions. */
internal object RxErrorHandler : (Throwable) -> Unit {
    fun handleError(exception: Throwable) {
        // Only one level of UndeliverableException is unwrapped; a null cause matches no branch
        // below and ends in the warning log.
        var error: Throwable? = exception
        if (error is UndeliverableException) {
            error = error.cause
        }
        if (error is IOException || error is SocketException) {
            return
        }
        if (error is InterruptedException) {
            return
        }
        // These are handed to the thread's handler, if one is set, instead of being logged.
        if (error is NullPointerException || error is IllegalArgumentException) {
            Thread.currentThread().uncaughtExceptionHandler
                ?.uncaughtException(Thread.currentThread(), error)
            return
        }
        if (error is IllegalStateException) {
            Thread.currentThread().uncaughtExceptionHandler
                ?.uncaughtException(Thread.currentThread(), error)
            return
        }
        BuzzLog.w("ZenvitecSdk", "Undeliverable exception received: ", error)
    }

    /**
     * invoke lets the object itself serve as the function passed to RxJavaPlugins.setErrorHandler.
     */
    override fun invoke(exception: Throwable) {
        handleError(exception)
    }
}
