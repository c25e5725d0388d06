// Stand-in for the maker's logger, which no registry serves: writes to android.util.Log.
package com.zenvitec.lib

import android.util.Log

object BuzzLog {
    fun d(tag: String, message: String) = Log.d(tag, message)
    fun e(tag: String, message: String) = Log.e(tag, message)
    fun w(tag: String, message: String, throwable: Throwable?) = Log.w(tag, message, throwable)
}
