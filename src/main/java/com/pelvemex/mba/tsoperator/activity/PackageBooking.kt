/*
 * Collects a booking request for bus hire, car hire or package hire, choosing the kind from
 * boolean intent extras, and posts it as JSON. A verification call fetches a spam question and
 * encoded answers, and the booking body carries both those answers and the user's typed answer.
 * Both requests go through ApiRepo.callRetrofit with this activity as listener. success tells the
 * two replies apart by comparing the reply's URL with the request string stored when each call was
 * built. A booking reply other than the thank-you message toasts and fetches a new question.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.packageBooking.BuscartourpackagesModel
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_package_booking.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call

class PackageBooking : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG : String = PackageBooking::class.java.simpleName
    /**
     * Holds the verification call's request string, which is the key success matches against; it
     * stays empty until that call is built.
     */
    private var packageFormVerificationUrl: String = ""
    /**
     * Set only in packageSubmit, so it holds the most recent booking request string.
     */
    private lateinit var packageSubmitUrl: String
    /**
     * Encoded answers from the verification reply; they are sent back unchanged as spam_answers so
     * the server can check the typed spam_answer.
     */
    private var spamEncodeAnswer: String = ""
    private var bushirepackage: Boolean = false
    private var carhirepackage : Boolean = false
    private var packagehire : Boolean = false
    /**
     * Sent as package_type; init sets 1 for bus hire, 2 for car hire and 4 for every other case.
     */
    private var packageId: Int = 0
    private var authToken = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_booking)
        init()
        setColorTheme()

        // The token is built with a string template over a nullable chain, so if customer or token
        // is null, authToken becomes the literal text "null".
        if (ModelPreferencesManager.getLoginResponse() != null) {
            authToken =
                "${ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken}"
        }
    }

    /**
     * Applies the colours stored in preferences to the toolbar, back label, back icon and both
     * buttons; with no stored colours, the layout's own colours stay.
     */
    fun setColorTheme() {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            val colors=ModelPreferencesManager.getAppColorResponse()
            changeColorCode(colors!!.navBgColor, toolbar, 3, colors.textTitleColor)
            changeColorCode(colors.textFieldPlaceholderColor, tv_back, 0, colors.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(Color.parseColor(colors.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
            changeColorCode(colors.iconsAndButtonsColor, packaeSubmit, 11, colors.textTitleColor)
            changeColorCode(colors.textTitleColor, btn_cancel, 11, colors.iconsAndButtonsColor)
        }
    }

    private fun init() {

        // Each flag is read only when its extra exists; otherwise it keeps its false default.
        if (intent.hasExtra(getString(R.string.bushirepackage))) {
            bushirepackage = intent.getBooleanExtra(getString(R.string.bushirepackage), false)
        }
        if (intent.hasExtra(getString(R.string.carhirepackage))) {
            carhirepackage = intent.getBooleanExtra(getString(R.string.carhirepackage), false)
        }
        if (intent.hasExtra(getString(R.string.packagehire))) {
            packagehire = intent.getBooleanExtra(getString(R.string.packagehire), false)
        }
        // Bus hire wins if both bus and car flags are true. If neither is true, the screen falls
        // to package hire even when packagehire is false.
        if (bushirepackage) {
            tv_back.text = getString(R.string.bushirepackage)
            packageId = 1
            text_bustype.setText("Bus Type")
        } else if (carhirepackage) {
            tv_back.text = getString(R.string.carhirepackage)
            text_bustype.setText("Car Type")
            packageId=2
        } else {
            tv_back.text = getString(R.string.packagehire)
            packageId=4
            text_bustype.setText("Bus Type")
        }

        clickListener()
        // Bus hire and car hire both use the same BusTypes list in the spinner.
        val buses = resources.getStringArray(R.array.BusTypes)
        val busTypeAdapter = ArrayAdapter(this, R.layout.spinner_layout, buses)
        spinner_bustype.adapter = busTypeAdapter
        // Without a network the question is never fetched, so spamEncodeAnswer stays empty until a
        // later retry succeeds.
        if (isNetworkAvailable(this)) {
            packageFormVerificationApi()
        } else {
            noNetworkToast(this)
        }
    }

    private fun packageFormVerificationApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<BuscartourpackagesModel> =
            apiInterface.getpackageFormVerification(authToken)
        // OkHttp's Request string includes the method and URL, and it is the same for every call
        // this method builds, so each new fetch still matches in success.
        packageFormVerificationUrl = call.request().toString()
        Log.d(TAG, "packageFormVerificationCall: packageFormVerificationUrl $packageFormVerificationUrl")
        ApiRepo.callRetrofit(call, this, packageFormVerificationUrl,this, progress_bar, activity = this)
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        packaeSubmit.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
    }

    private fun packageSubmit() {

        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val paramObject = JSONObject()

        val selectedType: String = spinner_bustype.selectedItem.toString()

        // Only the text equal to R.string.ac maps to 0; every other spinner item, car types
        // included, maps to 1.
        var busType = if (selectedType == getString(R.string.ac)) {
            0
        } else {
            1
        }
        paramObject.put("passenger_name", "${etPackName.text}")
        paramObject.put("mobile_number", "${etPackPhone.text}")
        paramObject.put("email", "${etPackEmail.text}")
        paramObject.put("package_type", packageId) /* 1 bus hire, 2 car hire, 4 package hire */
        paramObject.put("from", "${etPackFrom.text}")
        paramObject.put("to", "${etPackTo.text}")
        // The seat count is sent as the raw field text, not a number, so an empty field is sent as
        // "".
        paramObject.put("no_of_seats","${etPackseat.text}")
        paramObject.put("bus_type", busType)
        paramObject.put("remarks", "${etPackspcrqst.text}")
        paramObject.put("spam_answers", spamEncodeAnswer)
        paramObject.put("spam_answer", "${verificationAnsw.text}")

        // Used only in the debug log below; it is never sent.
        val bodyString ="passenger_name => ${etPackName.text} mobile_number=>${etPackPhone.text} email${etPackEmail.text}"
        val body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramObject.toString())

        val call: Call<PackageBookingSuccess> = apiInterface.package_booking(authToken, body)
        packageSubmitUrl = call.request().toString()
        Log.d(TAG, "packageSubmitCall: packageSubmitUrl $packageSubmitUrl $bodyString")
        ApiRepo.callRetrofit(call, this, packageSubmitUrl,this, progress_bar, activity = this)


    }

    override fun onClick(v: View?) {

        // A null view matches no branch, so nothing happens.
        when (v?.id) {
               R.id.btn_back ->{
                   onBackPressed()
               }

            R.id.btn_cancel ->{
                onBackPressed()
            }

               R.id.packaeSubmit ->{
                   packageSubmit()
               }



        }
    }

    override fun success(url: String, response: Any) {
        try {

            // Responses are routed by comparing the request string of each call, so both URL
            // fields must be set before their calls start; the form-verification URL starts empty,
            // so a booking response still routes when the screen opened offline, and
            // packageSubmitUrl is lateinit and is only read once that URL fails to match.
            if (url.equals(packageFormVerificationUrl, true)) {
                // A reply of the wrong type throws ClassCastException here, which the catch below
                // logs.
                var busCartourpackageResponse = response as BuscartourpackagesModel
                verificationQues.setText("${busCartourpackageResponse.spamQuestion}")
                spamEncodeAnswer = "${busCartourpackageResponse.spamAnswers}"

            } else if (url.equals(packageSubmitUrl, true)) {
                var packageBookingSuccess = response as PackageBookingSuccess
                // Success needs both code 200 and a message containing this phrase. For example,
                // code 200 with a different message takes the else branch. Any exception here,
                // such as from a null message, is only logged, and no toast appears.
                if (packageBookingSuccess.code == 200 && packageBookingSuccess.message!!.contains("Thank you for posting")) {
                    toast(this, "${packageBookingSuccess.message}")
                    finish()
                } else {
                    toast(this, "${packageBookingSuccess.message}")
                    if (isNetworkAvailable(this)) {
                        // Fetching again replaces the question text and spamEncodeAnswer, so the
                        // next submit pairs the typed answer with the new question.
                        packageFormVerificationApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

        } catch (e: Exception) {
            Log.d(HomeFragment.TAG, "exceptionMsg ${e.message}")
        }
    }
    /**
     * Both listener error paths show their text as a toast, and the screen stays open.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }
}
