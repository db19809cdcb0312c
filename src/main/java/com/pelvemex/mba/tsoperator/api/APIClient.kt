package com.pelvemex.mba.tsoperator.api

import android.os.Handler
import android.os.Looper
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {
    private var retrofit: Retrofit? = null

    // The server's address is a setting: system property api.base.url. Answers are handed to the
    // listeners on the main thread.
    fun getClient(): Retrofit? {
        // Retrofit rejects a base URL without a trailing slash, and every ApiInterface path is
        // relative to it.
        val baseUrl = System.getProperty("api.base.url", "http://localhost:8080/")!!
        // Rebuilt only when the property changes, so a new base URL applies on the next call and
        // the same instance is reused otherwise.
        if (retrofit?.baseUrl()?.toString() != baseUrl) {
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
        return retrofit
    }
}
