/*
 * Enqueues a Retrofit call and routes its outcome to an ApiListener. success gets the parsed body,
 * error gets a non-2xx status or a missing body, and failure gets a transport or parsing
 * exception. An optional progress bar is visible for the call's duration.
 */
package com.pelvemex.mba.tsoperator.api

import android.app.Activity
import android.content.Context
import android.widget.ProgressBar
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ApiRepo {
    // The answer comes back to listener with url, so a listener can tell its calls apart.
    fun <T> callRetrofit(
        call: Call<T>,
        context: Context,
        url: String,
        listener: ApiListener,
        progressBar: ProgressBar?,
        activity: Activity
    ) {
        progressBar?.visible()
        // Callbacks run on the Retrofit instance's callback executor; APIClient's executor posts
        // to the main looper, which the view changes below need.
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                progressBar?.gone()
                val body = response.body()
                // A 2xx with no body, such as 204, reaches error as "204 No Content" and not
                // success.
                if (response.isSuccessful && body != null) {
                    listener.success(url, body)
                } else {
                    listener.error("${response.code()} ${response.message()}")
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                progressBar?.gone()
                // Some throwables carry no message, so toString() supplies at least the exception
                // class name.
                listener.failure(t.message ?: t.toString())
            }
        })
    }
}
