package com.pelvemex.mba.tsoperator.listener

/**
 * Receives callRetrofit's outcome; url is the caller's own tag string.
 */
interface ApiListener {
    fun success(url: String, response: Any)
    fun error(error: String)
    fun failure(message: String)
}
