/*
 * Declares the server endpoints as Retrofit calls, with paths relative to the base URL that
 * APIClient sets. Each method only builds a Call, and nothing is sent until it is executed or
 * enqueued, for example by ApiRepo.callRetrofit. Responses are parsed by Gson into the pojo
 * models.
 */
package com.pelvemex.mba.tsoperator.api

import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.packageBooking.BuscartourpackagesModel
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {
    /**
     * authToken goes into the Authorization header exactly as passed, so any scheme prefix must
     * already be part of the string.
     */
    @GET("api/angular_meta")
    fun getAngularMeta(
        @Query("platform") platform: String,
        @Header("Authorization") authToken: String
    ): Call<AngularMetaModel>

    @GET("api/recent_search")
    fun getRecentSearch(@Header("Authorization") authToken: String): Call<RecentSearchModel>

    @GET("api/chat_config")
    fun getChatConfig(@Query("is_public") isPublic: String): Call<WhatsappConfiguration>

    /**
     * referral_code goes into the query string, while the SignupRequest is serialised as the JSON
     * body.
     */
    @POST("api/signup")
    fun signup(
        @Query("referral_code") referralCode: String,
        @Body signupRequest: SignupRequest
    ): Call<SignUpModel>

    @GET("api/package_form_verification")
    fun getpackageFormVerification(@Header("Authorization") authToken: String): Call<BuscartourpackagesModel>

    /**
     * The body is a raw okhttp RequestBody, so the caller chooses its content type and encoding;
     * Gson handles only the response here.
     */
    @POST("api/package_booking")
    fun package_booking(
        @Header("Authorization") authToken: String,
        @Body body: RequestBody
    ): Call<PackageBookingSuccess>
}
