/*
 * Shows the splash layout while it loads the operator's configuration, then either opens the home
 * screen, asks for an app update, or shows an error dialog. onCreate makes sure an FCM token is
 * stored and reads the saved auth token. If the network is up, it sends the meta and recent-search
 * requests, plus a chat-config request when the meta response enables it. All three requests
 * report back to the same listener methods, and success tells them apart by comparing the url it
 * receives with the request strings saved in the url fields. Most meta values are copied into
 * AppData, and some go to ModelPreferencesManager.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * Loads the operator configuration and then opens the home screen.
 **/

class SplashActivity : AppCompatActivity(), ApiListener, DialogInterface.OnClickListener {

    private val TAG = SplashActivity::class.java.simpleName
    // Set from the built request before it is sent, and compared in success; success reads it
    // together with recentSearchApiUrl, so both must be assigned before any response is handled.
    private lateinit var angularMetaUrl: String
    private lateinit var recentSearchApiUrl: String
    // Stays empty when no saved login carries a token, and is then sent as an empty value to both
    // requests.
    private var authToken = ""
    // Empty until chatconfig runs; success checks for that first, so no response is treated as
    // chat config before the request exists.
    private var chatConfigUrl = ""

    // Keeps only the most recent failure dialog so that onPause can dismiss it.
    private var dialog: AlertDialog? = null
    // Handler() with no looper argument binds to the thread that creates the activity, which is
    // the main thread here, so the delayed home launch runs on the UI thread.
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        setDealsDialogVisibility(true)
        // A token is requested only when none is stored. It is saved later, when the task
        // completes. A failed task saves nothing, so the next launch tries again.
        if (ModelPreferencesManager.getString("pref fcm token").isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    ModelPreferencesManager.putString("pref fcm token", task.result?.token)
                }
            }
        }
        // Has to run before the requests are built, because both of them read authToken.
        getPrefData()
        // Without a network, no request is sent and no callback arrives, so the splash stays on
        // screen with only the toast.
        if (isNetworkAvailable()) {
            angularMetaApi()
            recentSearchApi()
        } else {
            noNetworkToast()

        }
    }

    // Copies the token only when the login response, body, customer and token are all non-null; in
    // any other case authToken keeps its initial empty value.
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
    }

    // The request's toString() is kept as the key that success compares against. The activity is
    // passed as the listener, so the outcome is expected in success, error or failure. A null from
    // getClient() throws at the !! before anything is sent.
    private fun angularMetaApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val angularMetaCall = apiService.getAngularMeta("Android", authToken)
        angularMetaUrl = angularMetaCall.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(
            angularMetaCall,
            this,
            angularMetaUrl,
            this,
            progress_bar,
            this
        )
    }

    // Built the same way as angularMetaApi, but sends only the auth token.
    private fun recentSearchApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val retrofitCall = apiService.getRecentSearch(
            authToken
        )
        recentSearchApiUrl = retrofitCall.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(
            retrofitCall,
            this,
            recentSearchApiUrl,
            this,
            progress_bar,
            this
        )
    }

    // Checks the meta url first, then recent search, then chat config; a url that matches none of
    // them is ignored. A meta code other than 200 shows the failure dialog, and nothing moves on
    // from there.
    override fun success(url: String, response: Any) {
        if (url == angularMetaUrl) {
            val metaResponse = response as AngularMetaModel

            if (metaResponse.code == 200) {
                // result must be non-null with at least one entry, and each field read with !!
                // must be present. A missing one throws NullPointerException, which ends this
                // method before the home screen is scheduled.
                AppData.subDomainName = metaResponse.result!![0].subdomain!!
                AppData.isGeneralLogin = metaResponse.result[0].isGeneralLogin!!
                AppData.operatorName = metaResponse.result[0].travelsName!!
                AppData.headOfficeNumber = metaResponse.result[0].headOfficeNumber!!
                AppData.smallLogo = metaResponse.result[0].favicon!!
                AppData.bigLogo = metaResponse.result[0].bigLogo!!
                AppData.maxSeats = metaResponse.result[0].maxseatsPerEticket!!
                AppData.phoneNumCount = metaResponse.result[0].phoneNumberCount!!
                AppData.androidUrl = metaResponse.result[0].androidUrl!!
                AppData.iosUrl = metaResponse.result[0].iosUrl!!
                AppData.currencyType = metaResponse.result[0].currencyType!!
                // toString() turns a null offer message into the text "null" rather than failing.
                AppData.offerMessage = metaResponse.result[0].offerMessage.toString()
                AppData.bimaEnabled = metaResponse.result[0].isBimaEnabled!!
                AppData.isWhatsappChatEnabled = metaResponse.result[0].showWhatsappChatInPublic!!
                // The chat-config request is sent in the middle of parsing. The try covers only
                // building and sending that call.
                try {
                    if (AppData.isWhatsappChatEnabled) {
                        chatconfig()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AppData.advanceBookingDays = metaResponse.result[0].advanceBookingDays
                AppData.roundTrip = metaResponse.result[0].isRoundTrip!!
                AppData.enableOtpOnSignUp = metaResponse.result[0].enableOtpOnSignup!!
                AppData.feedbackTypesHash = metaResponse.result[0].feedbackType!!
                AppData.offerDropDown = metaResponse.result[0].offersDropdown!!
                AppData.hidePostPone = metaResponse.result[0].hidePrepostPone!!
                AppData.offerPages = metaResponse.result[0].offerPages!!
                AppData.sendBookingViaWhatsapp =
                    metaResponse.result[0].sendBookingViaWhatsapp!!
                AppData.passengerDetailsConfig =
                    metaResponse.result[0].passengerDetailsConfig!!
                AppData.allowedCountryCodes = metaResponse.result[0].allowedCountryCodes!!
                AppData.passportDetailEnabled =
                    metaResponse.result[0].isPassportDetailEnabled!!
                AppData.allowCashCredit =
                    metaResponse.result[0].isAllowCashCreditInPublicSide!!

                AppData.chargesInclusive = metaResponse.result[0].chargesInclusive!!

                AppData.phoneBookingAllowed = metaResponse.result[0].isPhoneBookingAllowed!!

                AppData.isWalletBooking = metaResponse.result[0].walletBooking!!
                AppData.couponAllowed = metaResponse.result[0].isCouponAllowed!!
                AppData.allowBpDpFare = metaResponse.result[0].allowBpDpFare!!

                AppData.isRemoveCancelOptionFromPublicSide =
                    metaResponse.result[0].isRemoveCancelOptionFromPublicSide!!

                AppData.isPromotionalWallet = metaResponse.result[0].isPromotionalWallet!!
                AppData.couponValidateWithOtp =
                    metaResponse.result[0].isCouponValidateWithOtp!!

                AppData.customerHelplineNumber =
                    metaResponse.result[0].customerHelplineNumber!!

                AppData.operatorEmail = metaResponse.result[0].operatorEmail!!
                AppData.loginType = metaResponse.result[0].loginType!!
                // These three flags, and showContactUs below, fall back to false when the server
                // leaves them out.
                AppData.searchAutocomplete = metaResponse.result[0].searchAutocomplete?: false
                AppData.recentSearches = metaResponse.result[0].isRecentSearches?: false
                AppData.sortWithCity = metaResponse.result[0].sortWithCity?: false
                // If backgroundImage is null, the exception also skips allowPackageRequest, which
                // keeps its earlier value.
                try {
                    AppData.backgroundImage = metaResponse.result[0].backgroundImage!!
                    AppData.allowPackageRequest =
                        metaResponse.result[0].allowPackageRequest!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AppData.showContactUs = metaResponse.result[0].showContactUs ?: false
                // Tracking settings are stored only when both the url and the key are non-empty.
                // Otherwise the earlier AppData values stay.
                if (!metaResponse.result[0].trackingoUrl.isNullOrEmpty()) {
                    if (!metaResponse.result[0].trackingoApiKey.isNullOrEmpty()) {
                        AppData.trackingo_url = metaResponse.result[0].trackingoUrl!!
                        AppData.trackingo_api_key =
                            metaResponse.result[0].trackingoApiKey!!
                    }
                }

                // The id card list replaces the stored one only when the response has a non-empty
                // list.
                if (!metaResponse.result[0].idCardTypes.isNullOrEmpty()) {
                    if (metaResponse.result[0].idCardTypes!!.size > 0) {
                        AppData.idCardTypes = metaResponse.result[0].idCardTypes!!
                    }
                }
                // Color codes and the date format are saved to preferences only when present, so
                // an absent field leaves the earlier saved value in place.
                if (metaResponse.result[0].appColorCodes != null) {
                    ModelPreferencesManager.putAppColorCodes(metaResponse.result[0].appColorCodes)
                }
                if (metaResponse.result[0].serverDateFormat != null) {
                    ModelPreferencesManager.putServerDateFormat(
                        getServerDateFormat(
                            metaResponse.result[0].serverDateFormat!!
                        )
                    )
                }

                // The promotion coupon flag is written on every successful meta response. An
                // absent value is saved as false, so an earlier true does not survive.
                if (metaResponse.result[0].couponIdDetails != null) {
                    ModelPreferencesManager.putPromotionBoolean(
                        "promotion coupon",
                        metaResponse.result[0].couponIdDetails!!
                    )
                } else {
                    ModelPreferencesManager.putPromotionBoolean(
                        "promotion coupon",
                        false
                    )
                }
                if (metaResponse.result[0].pgCharges != null) {
                    setPgCharges(metaResponse.result[0].pgCharges!!)
                }
                // Each comma-separated entry must contain a colon; an entry without one makes
                // gateway[1] throw IndexOutOfBoundsException, which nothing here catches. For
                // example "1:Card,2:UPI" gives two gateways, ids "1" and "2".
                if (!metaResponse.result[0].paymentTypes.isNullOrEmpty()) {
                    // Entries look like "id:name", separated by commas
                    val paymentTypes = metaResponse.result[0].paymentTypes?.split(",")
                    val payGateWayList = ArrayList<PayGayType>()
                    paymentTypes?.forEach {
                        val gateway = it.split(":")
                        val payGayType = PayGayType()
                        payGayType.payGayTypeId = gateway[0]
                        payGayType.payGayTypeName = gateway[1]
                        payGateWayList.add(payGayType)
                    }
                    // Called only when paymentTypes is non-empty. An empty or absent field leaves
                    // the gateway list that was set before.
                    setPayGateWay(payGateWayList)
                }
                // Both terms texts are passed through unchecked, null included, on every
                // successful meta response.
                ModelPreferencesManager.putString(
                    "pref open_tic_tnc",
                    metaResponse.result[0].openTicTnc
                )
                ModelPreferencesManager.putString(
                    "pref pre_post_tnc",
                    metaResponse.result[0].prePostTnc
                )
                // Both versions are parsed as Double. For example, installed "2.3" and latest
                // "2.4" give 2.3 < 2.4, so updatePopUp becomes true. A value like "1.2.3", or a
                // missing version, throws inside the try and leaves it false.
                var updatePopUp = false
                try {
                    val versionName = packageManager.getPackageInfo(packageName, 0).versionName
                    val latestVersion =
                        metaResponse.result[0].isCheckForUpdate!!.version!!.toDouble()
                    Log.d(TAG, "versionName $versionName latestVersion $latestVersion")
                    if (versionName.toDouble() < latestVersion) {
                        updatePopUp = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The update dialog appears only when isCheckForUpdate and isCritical are both
                // present and the installed version is lower. The return then skips the delayed
                // home launch, so the splash stays behind the dialog.
                if (metaResponse.result[0].isCheckForUpdate != null) {
                    if (metaResponse.result[0].isCheckForUpdate!!.isCritical != null) {
                        if (updatePopUp) {

                            val isCritical =
                                metaResponse.result[0].isCheckForUpdate!!.isCritical!!

                            showUpdateDialog(
                                isCritical,
                                metaResponse.result[0].isCheckForUpdate!!.appStoreUrl!!
                            )
                            return
                        }
                    }
                }
                // The home screen opens 3000 ms after the meta response, not after the
                // recent-search or chat-config responses, so those may still be in flight when
                // this activity finishes. Leaving the screen first cancels it in onDestroy.
                handler.postDelayed({
                    // Assigns the activity's own intent property before starting HomeActivity.
                    // finish() removes the splash from the back stack.
                    intent =
                        Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }, 3000)
            } else {
                showFailureDialog()
            }
        }else if(url == recentSearchApiUrl){
            // AppData.recentSearch changes only when the response holds a list; a null keeps the
            // earlier value.
            val recentSearchResponse = response as RecentSearchModel
            if(recentSearchResponse.recentSearch != null)
                AppData.recentSearch = recentSearchResponse.recentSearch as MutableList<RecentSearch>
        }else {
            if(chatConfigUrl.isNotEmpty())
            // Saved only when the url matches the recorded chat-config request exactly.
            if (url == chatConfigUrl) {
                val chatConfig = response as WhatsappConfiguration
                ModelPreferencesManager.putChatConfig(chatConfig)
            }
        }
    }

    // Server errors and transport failures end the same way: a dialog whose button closes the
    // splash.
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        showFailureDialog()
    }

    override fun failure(message: String) {
        Log.d(TAG, "message $message")
        showFailureDialog()
    }

    private
        // Uses the activity's title and cannot be cancelled by back or outside taps. The forced
        // variant has no Cancel button, so Update is the only choice. In the optional variant,
        // Cancel closes the dialog and then calls onBackPressed, which leaves the splash.
        fun showUpdateDialog(forceUpdate: Boolean, url: String) {
            val alertDialogBuilder: AlertDialog.Builder =
                AlertDialog.Builder(this@SplashActivity)

            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setTitle(title)

            if (forceUpdate) {
                alertDialogBuilder.setMessage("This app will not work. App needs to update it to improve its compatibility.")
                alertDialogBuilder.setCancelable(false)
            } else {
                alertDialogBuilder.setMessage("A new version is available for your Device. Would you like to update?")
                alertDialogBuilder.setNegativeButton("Cancel") { dialog, _ ->
                    dialog.cancel()
                    onBackPressed()
                }
            }
            alertDialogBuilder.setPositiveButton("Update") { _, _ ->

                val uri: Uri = Uri.parse(url)
                val gotoPlaystore = Intent(Intent.ACTION_VIEW, uri)
                try {
                    // With nothing installed to handle the store URI, startActivity throws, and
                    // the user sees the toast instead.
                    startActivity(gotoPlaystore)
                } catch (e: Exception) {
                    toast("Unable to find the application")
                }
            }

            val alertDialog: AlertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }

        private
        // Skipped while the activity is finishing. The activity is the click listener, so the
        // button press reaches onClick and closes the splash.
        fun showFailureDialog() {
            if (!isFinishing) {
                dialog = DialogUtils.showOkDialog(
                    this@SplashActivity,
                    "Error",
                    "Something went wrong", false, "OK", this
                )
            }
        }

    /**
     * This method is enabling the full screen view.
     * *    - notifies when a view gains or loses screen focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Hiding is applied again every time the window regains focus, for example after a dialog
        // closes, since the bars may have come back in the meantime.
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * This method is used for enabling the fullscreen view.
     */
    private fun hideSystemUI() {
        // The LAYOUT flags lay the content out as if the bars were hidden, so nothing shifts when
        // they show. IMMERSIVE keeps the navigation bar hidden through touches until the user
        // swipes from an edge.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    // Serves only the failure dialog; the update dialog uses its own lambdas. Whichever button is
    // pressed, the activity finishes.
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }

    // Only the tracked failure dialog is dismissed here, so it is not left attached to a window
    // that is going away.
    override fun onPause() {
        super.onPause()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null clears every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    // Records the request string before sending, because success ignores chat-config responses
    // while chatConfigUrl is still empty.
    private fun chatconfig() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val chatConfigCall = apiService.getChatConfig("true")
        chatConfigUrl = chatConfigCall.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
        ApiRepo.callRetrofit(
            chatConfigCall,
            this,
            chatConfigUrl,
            this,
            progress_bar,
            this
        )
    }
}
