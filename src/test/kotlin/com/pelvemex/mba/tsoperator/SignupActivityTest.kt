package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SignupActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var signup: SignupActivity

    @Before
    fun open() {
        Stub.use()
        ShadowAlertDialog.reset()
        storeColorCodes()
        signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int): T = signup.findViewById(id)

    private fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    private fun tap(id: Int) {
        view<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun fill(email: String, mobile: String) {
        type(R.id.etFirstName, "Ravi")
        type(R.id.etLastName, "Kumar")
        type(R.id.etEmail, email)
        type(R.id.etMobileNumber, mobile)
        type(R.id.etPassword, "secret123")
        type(R.id.etConfirmPassword, "secret123")
        type(R.id.tvDob, "05-03-1990")
    }

    @Test
    fun acceptedSignupShowsDialogWhoseOkOpensLogin() {
        assertEquals("Sign Up", view<TextView>(R.id.tv_back).text)
        assertEquals(Color.parseColor("#0B6E4F"), (view<View>(R.id.toolbar).background as ColorDrawable).color)
        fill("ravi@example.com", "9848011111")
        tap(R.id.btnSignUp)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Welcome Ravi, your account has been created", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(signup.isFinishing)
    }

    @Test
    fun signUpShowsTheFirstFailingCheckAndSendsOnlyWhenAllPass() {
        val steps = listOf(
            "Please enter first name" to (R.id.etFirstName to "Ravi"),
            "Please enter last name" to (R.id.etLastName to "Kumar"),
            "Please enter email" to (R.id.etEmail to "ravi"),
            "Please enter valid email" to (R.id.etEmail to "ravi@example.com"),
            "Please enter mobile number" to (R.id.etMobileNumber to "98480"),
            "Please enter 10 digit mobile number" to (R.id.etMobileNumber to "9848022222"),
            "Please enter a password" to (R.id.etPassword to "secret"),
            "Password must be at least 8 characters" to (R.id.etPassword to "secret123"),
            "Please enter a Confirm password" to (R.id.etConfirmPassword to "secret124"),
            "Password and Confirm password do not match" to (R.id.etConfirmPassword to "secret123"),
            "Please choose Date of birth" to (R.id.tvDob to "05-03-1990")
        )
        for ((message, field) in steps) {
            tap(R.id.btnSignUp)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            type(field.first, field.second)
        }
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap(R.id.btnSignUp)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun genderFollowsTheCheckedButtonAndDimsTheOther() {
        val dim = app.getColor(R.color.colorDimShadow5)
        view<RadioButton>(R.id.radioFemale).isChecked = true
        assertEquals("F", ReflectionHelpers.getField<String>(signup, "selectedGender"))
        assertEquals(dim, (view<View>(R.id.radioMale).background as ColorDrawable).color)
        view<RadioButton>(R.id.radioMale).isChecked = true
        assertEquals("M", ReflectionHelpers.getField<String>(signup, "selectedGender"))
        assertEquals(dim, (view<View>(R.id.radioFemale).background as ColorDrawable).color)
    }

    @Test
    fun pickedDateOfBirthIsWrittenAsDayMonthYear() {
        tap(R.id.tvDob)
        val calendar = ShadowDialog.getLatestDialog()
        val picker = calendar.findViewById<DatePicker>(R.id.datePicker)
        assertTrue(picker.maxDate <= System.currentTimeMillis())
        picker.updateDate(1990, 2, 5)
        calendar.findViewById<View>(R.id.done_button).performClick()
        assertEquals("05-03-1990", view<TextView>(R.id.tvDob).text.toString())
        assertFalse(calendar.isShowing)
    }

    @Test
    fun repeatedEmailIsRefusedWithTheServersMessage() {
        fill("sita@example.com", "9848033333")
        tap(R.id.btnSignUp)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        type(R.id.etMobileNumber, "9848044444")
        tap(R.id.btnSignUp)
        waitFor { ShadowToast.getTextOfLatestToast() == "Email has already been taken" }
        assertFalse(signup.isFinishing)
    }
}
