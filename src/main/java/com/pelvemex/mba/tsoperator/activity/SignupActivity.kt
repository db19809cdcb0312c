/*
 * Collects a new user's details, checks them in form order and sends them as a sign-up request.
 * onCreate inflates the layout, wires the click and gender listeners, then tints views from stored
 * colour codes. A valid btnSignUp click leads to signupApi, which hands the call to ApiRepo with
 * this activity as the ApiListener. On success a one-button dialog is shown, and its OK returns to
 * MainActivity and finishes this screen. selectedGender and colorCodes are shared by the gender
 * listener, the theming and the request, and tvDob is filled by the date dialog or by a
 * CalendarActivity result.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import kotlinx.android.synthetic.main.activity_signup.*

class SignupActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    DialogInterface.OnClickListener, DialogButtonListener {
    // Log tag used when the sign-up request line is written to the log.
    private val TAG: String = SignupActivity::class.java.simpleName
    // Starts as "M" to match the default gender choice; the radioGender listener switches it, and
    // only "M" or "F" is ever assigned.
    private var selectedGender: String = "M"
    // Set in signupApi before the call is enqueued, then passed to ApiRepo as the url that
    // identifies this call.
    private lateinit var signupUrl: String
    // Holds defaults until setColorTheme swaps in the stored response; the gender listener and the
    // date dialog read it later, so they use whatever setColorTheme loaded.
    private var colorCodes = AppColorCodes()
    // Assigned only in signupApi, from the mobile field at the moment the request is built.
    private lateinit var mobileNumber: String
    private var dialog: AlertDialog? = null

    fun setColorTheme() {
        // The stored response is read twice, once to test it for null and once to take it, so
        // colorCodes is replaced only when preferences hold a value.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }

        colorCodes.let {
            changeColorCode(
                it.getNavBgColor(), toolbar, 3,
                it.getTextTitleColor()
            )

            // The back arrow uses the placeholder colour, or a fixed fallback hex when that colour
            // is null; Color.parseColor throws IllegalArgumentException on a malformed string.
            toolbar_image_back.setColorFilter(
                Color.parseColor(it.getTextFieldPlaceholderColor() ?: "#ffdd21"),
                PorterDuff.Mode.SRC_IN
            )
            changeColorCode(
                it.getTextFieldPlaceholderColor(),
                tv_back,
                0, it.getTextFieldPlaceholderColor()
            )
            changeColorCode(
                it.getIconsAndButtonsColor(),
                btnSignUp,
                11,
                it.getTextTitleColor()
            )
            changeColorCode(
                it.getIconsAndButtonsColor(),
                tvLogin,
                0,
                it.getTextTitleColor()
            )
            changeColorCode(
                it.getIconsAndButtonsColor(),
                radioMale,
                13,
                it.getTextTitleColor()
            )
            changeColorCode(
                it.getIconsAndButtonsColor(),
                radioMale,
                13,
                it.getTextTitleColor()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must run before init and setColorTheme, because the synthetic view
        // properties look up views in the inflated layout.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        init()
        setColorTheme()
        updateFirebase("signup", "SignUp", this)

    }

    private fun init() {
        tv_back.text = getText(R.string.sign_up)
        clickListener()
        // The logo view is made visible and loaded by Glide only when AppData.bigLogo is non-null.
        if (AppData.bigLogo != null) {
            operator_logo.visibility = View.VISIBLE
            Glide.with(this).load(AppData.bigLogo).into(operator_logo)
        }
        radioGender.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val checkedRadioButton = findViewById<RadioButton>(checkedId)
                // The choice is made by the button's text: "Male" gives "M", and any other checked
                // button gives "F". The checked button gets the theme colour and the other gets
                // the dim shadow background, so exactly one looks selected.
                if (checkedRadioButton.text.toString() == "Male") {
                    selectedGender = "M"
                    colorCodes.let {
                        changeColorCode(
                            it.getIconsAndButtonsColor(),
                            radioMale,
                            13,
                            it.getTextTitleColor()
                        )
                    }
                    radioFemale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                } else {
                    selectedGender = "F"
                    colorCodes.let {
                        changeColorCode(
                            it.getIconsAndButtonsColor(),
                            radioFemale,
                            13,
                            it.getTextTitleColor()
                        )
                    }
                    radioMale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                }
            }
        })
    }

    private fun clickListener() {
        tvLogin.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        tvDob.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The view ids are resolved from the com.pelvemex.mba.royalbus R class, while the layout
            // is inflated from this package's R; a click matches only when both classes give the
            // same id values.
            com.pelvemex.mba.royalbus.R.id.btn_back -> {
                onBackPressed()
            }
            com.pelvemex.mba.royalbus.R.id.tvLogin -> {
                startActivity(Intent(this@SignupActivity, MainActivity::class.java))
            }
            com.pelvemex.mba.royalbus.R.id.btnSignUp -> {
                // Checks run in order and only the first failing one shows a toast. For example, a
                // 9-digit number passes the empty check, fails length < 10 and shows the 10-digit
                // message, while a 12-digit number passes both.
                if (etFirstName.text!!.isEmpty()) {
                    toast(this@SignupActivity, "Please enter first name")
                } else if (etLastName.text!!.isEmpty()) {
                    toast(this@SignupActivity, "Please enter last name")
                } else if (etEmail.text!!.isEmpty()) {
                    toast(this@SignupActivity, "Please enter email")
                } else if (!etEmail.text.toString().isEmailValid()) {
                    toast(this@SignupActivity, "Please enter valid email")
                } else if (etMobileNumber.text!!.isEmpty()) {
                    toast(this@SignupActivity, "Please enter mobile number")
                } else if (etMobileNumber.text!!.length < 10) {
                    toast(this@SignupActivity, "Please enter 10 digit mobile number")
                } else if (etPassword.text!!.isEmpty()) {
                    toast(this@SignupActivity, "Please enter a password")
                } else if (etPassword.text!!.length < 8) {
                    toast(this@SignupActivity, "Password must be at least 8 characters")
                } else if (etConfirmPassword.text!!.isEmpty()) {
                    toast(this@SignupActivity, "Please enter a Confirm password")
                } else if (etConfirmPassword.text.toString() != etPassword.text.toString()) {
                    toast(this@SignupActivity, "Password and Confirm password do not match")
                } else if (tvDob.text.isEmpty()) {
                    toast(this@SignupActivity, "Please choose Date of birth")
                } else {
                    // The request is built only when a network is available; otherwise a
                    // no-network toast is shown and nothing is sent.
                    if (isNetworkAvailable(this@SignupActivity))
                        signupApi()
                    else
                        noNetworkToast(this@SignupActivity)
                }
            }
            com.pelvemex.mba.royalbus.R.id.tvDob -> {
                showCalendar()
            }
        }
    }

    private fun signupApi() {
        mobileNumber = etMobileNumber.text.toString()
        val retrofit = APIClient.getClient()
        // APIClient.getClient returns a nullable Retrofit; the !! turns a null client into a
        // NullPointerException here.
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val signupObj = SignupRequest()
        val userObj = User()
        userObj.firstName = etFirstName.text.toString()
        userObj.lastName = etLastName.text.toString()
        userObj.email = etEmail.text.toString()
        userObj.mobileNumber = mobileNumber
        userObj.password = etPassword.text.toString()
        userObj.passwordConfirmation = etConfirmPassword.text.toString()
        // Sends the date exactly as shown, in the DD-MM-YYYY form written by showCalendar.
        userObj.dob = tvDob.text.toString()
        userObj.gender = selectedGender
        signupObj.user = userObj
        // The first argument carries the referral code text, or an empty string when the field is
        // empty.
        val call = apiInterface.signup(if(etReferalCode.text!!.isEmpty()) "" else etReferalCode.text.toString(), signupObj)
        // The request's string form identifies this call to ApiRepo and to the success callback's
        // url parameter.
        signupUrl = call.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl")
        // This activity is passed as the context, the listener and the remaining callback
        // argument, so the result arrives in success, error or failure below.
        ApiRepo.callRetrofit(call, this, signupUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        // The cast assumes ApiRepo delivers a SignUpModel for this call; any other type throws
        // ClassCastException.
        val signUpModel = response as SignUpModel
        val code = signUpModel.code
        val body = signUpModel.body
        val message = body?.message

        // With code 200 and a non-empty message, the dialog is shown only if the activity is not
        // finishing. Its button listener is this activity, so OK leads to onOkButtonClick. A 200
        // with an empty message shows nothing, and any other code toasts the message when one
        // exists.
        if (code != null && code==200) {
            if (!message.isNullOrEmpty() && !isFinishing) {
                DialogUtils.customSingleButtonDialog(this@SignupActivity,
                    message, "Ok", R.drawable.ic_check,this@SignupActivity)
            }
        } else {
            if (message != null) {
                toast(this@SignupActivity, message)
            }
        }
    }

    override fun error(error: String) {
        // Shows the error text from ApiRepo as a toast; the user stays on the form.
        toast(this@SignupActivity, error)
    }

    override fun failure(message: String) {
        // Shows the failure message from ApiRepo as a toast, the same way as error.
        toast(this@SignupActivity, message)
    }

    override fun onOkButtonClick() {
        // Replaces the activity's intent property and then finishes, so Back from MainActivity
        // does not return to this form.
        intent = Intent(this@SignupActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK whose SCREEN_TAG extra equals CalendarActivity.TAG is used; the
        // CALENDER_DATE extra then becomes the date of birth.
        if (resultCode == Activity.RESULT_OK) {
            val screenTag: String
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                screenTag = data.getStringExtra(getString(R.string.SCREEN_TAG))!!
                if (CalendarActivity.TAG == screenTag) {
                    val calendarDate: String =
                        data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    tvDob.text = calendarDate
                }
            }
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Navigates to MainActivity the same way whichever dialog button was pressed, since which
        // is ignored.
        intent = Intent(this@SignupActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun showCalendar() {
        // Builds a title-less, transparent-backed dialog from dialog_calendar, anchored to the
        // bottom of the screen.
        val dialogcalendar = Dialog(this@SignupActivity)
        dialogcalendar.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogcalendar.setContentView(R.layout.dialog_calendar)
        dialogcalendar.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogcalendar.setCancelable(false)
        dialogcalendar.setCanceledOnTouchOutside(true)
        val datePicker = dialogcalendar.findViewById<DatePicker>(R.id.datePicker)
        // Stops future dates from being picked; the limit is the current time when the dialog
        // opens.
        datePicker.maxDate = System.currentTimeMillis()
        val window = dialogcalendar.window!!
        val wlp = window.attributes
        wlp.gravity = Gravity.BOTTOM
        // Clears only the FLAG_DIM_BEHIND bit by ANDing with its inverse, so the screen behind
        // stays undimmed and the other flags keep their values.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window.attributes = wlp

        colorCodes.let { colorCodesObj ->
            try {
                val textViewCancel = dialogcalendar.findViewById<TextView>(R.id.cancel_button)
                textViewCancel.setTextColor(Color.parseColor(colorCodesObj.getIconsAndButtonsColor()))
                val textViewDone = dialogcalendar.findViewById<TextView>(R.id.done_button)
                textViewDone.setTextColor(Color.parseColor(colorCodesObj.getIconsAndButtonsColor()));
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val buttonDone: TextView = dialogcalendar.findViewById(R.id.done_button);
        buttonDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var MONTH: String =
                    (datePicker.month + 1).toString()
                if (MONTH.length == 1) {
                    MONTH = "0$MONTH"
                }
                var DAY: String =
                    datePicker.dayOfMonth.toString()
                if (DAY.length == 1) {
                    DAY = "0$DAY"
                }

                var YEAR: String =
                    datePicker.year.toString()

                val date = "$DAY-$MONTH-$YEAR"
                tvDob.text=date

                // Closes the dialog after tvDob has been updated.
                dialogcalendar.cancel()
            }

        })
        val buttonCancel: TextView = dialogcalendar.findViewById(R.id.cancel_button);
        // Cancel closes the dialog without touching tvDob.
        buttonCancel.setOnClickListener { dialogcalendar.cancel() }
        dialogcalendar.show()
    }

}
