/*
 * Robolectric tests of the PackageBooking form. Boolean extras pick the mode; the test reads the
 * verification question, answers it with the sum of its two numbers, fills the form, and submits.
 * Each test then checks the toast shown, whether the screen finishes, and the title, type label
 * and package id that each mode sets.
 */
package com.pelvemex.mba.tsoperator

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.PackageBooking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PackageBookingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun useStub() {
        // Runs before any activity is built, since the form loads its question on creation.
        Stub.use()
        storeColorCodes()
    }

    private fun open(vararg modes: Int): PackageBooking {
        val intent = Intent(app, PackageBooking::class.java)
        // Each mode is a boolean extra whose key is the string resource's text, not its id.
        modes.forEach { intent.putExtra(app.getString(it), true) }
        return Robolectric.buildActivity(PackageBooking::class.java, intent).setup().get()
    }

    private fun PackageBooking.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the private spamEncodeAnswer field, which becomes non-empty once a question has
     * loaded.
     */
    private fun PackageBooking.encodedAnswers() = ReflectionHelpers.getField<String>(this, "spamEncodeAnswer")

    /** Answers the question shown, right or [off] by that much, and submits the form. */
    private fun PackageBooking.submit(busType: Int, off: Int = 0): String {
        // The question loads asynchronously, so the test waits before reading it.
        waitFor { encodedAnswers().isNotEmpty() }
        // Takes the question's first two numbers and ignores any more; for "3 + 4" the answer is
        // 7, or 8 with off=1. Fewer than two numbers makes the destructuring throw.
        val (a, b) = Regex("\\d+").findAll(text(R.id.verificationQues)).map { it.value.toInt() }.toList()
        mapOf(
            R.id.etPackName to "Ravi Kumar", R.id.etPackPhone to "9848012345", R.id.etPackFrom to "Hyderabad",
            R.id.etPackTo to "Goa", R.id.etPackseat to "30", R.id.verificationAnsw to "${a + b + off}"
        ).forEach { (id, value) -> findViewById<TextView>(id).text = value }
        findViewById<Spinner>(R.id.spinner_bustype).setSelection(busType)
        // Cleared so the wait below sees only this submit's toast.
        ShadowToast.reset()
        findViewById<View>(R.id.packaeSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun acceptedRequestToastsAndCloses() {
        val booking = open(R.string.bushirepackage)
        assertEquals(Color.parseColor("#0B6E4F"), (booking.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)
        assertEquals(
            "Thank you for posting your AC bus hire request from Hyderabad to Goa, we will call you soon",
            booking.submit(busType = 0)
        )
        assertTrue(booking.isFinishing)
    }

    @Test
    fun modeSetsTitleTypeLabelAndPackageType() {
        // Bus mode wins when both extras are set, and with no extra the generic form uses type 4.
        val modes = listOf(
            intArrayOf(R.string.bushirepackage) to Triple("Bus Hire Package", "Bus Type", 1),
            intArrayOf(R.string.carhirepackage) to Triple("Car Hire Package", "Car Type", 2),
            intArrayOf() to Triple("Package Hire", "Bus Type", 4),
            intArrayOf(R.string.carhirepackage, R.string.bushirepackage) to Triple("Bus Hire Package", "Bus Type", 1)
        )
        for ((extras, expected) in modes) {
            val booking = open(*extras)
            assertEquals(expected.first, booking.text(R.id.tv_back))
            assertEquals(expected.second, booking.text(R.id.text_bustype))
            assertEquals(expected.third, ReflectionHelpers.getField<Int>(booking, "packageId"))
        }
    }

    @Test
    fun anyBusTypeButAcIsSentAsNonAc() {
        val booking = open(R.string.carhirepackage)
        // The spinner offers exactly "AC" and "Non AC".
        assertEquals(listOf("AC", "Non AC"), (0..1).map { booking.findViewById<Spinner>(R.id.spinner_bustype).getItemAtPosition(it) })
        assertTrue(booking.submit(busType = 1).startsWith("Thank you for posting your non-AC car hire request"))
    }

    @Test
    fun wrongAnswerShowsServersMessageAndBringsNewQuestion() {
        val booking = open(R.string.packagehire)
        // The first encoded answers are kept so the reload can be detected.
        waitFor { booking.encodedAnswers().isNotEmpty() }
        val first = booking.encodedAnswers()
        // off=1 makes the sum wrong by one, so the server rejects it.
        assertEquals("Wrong answer to the verification question, please try again", booking.submit(busType = 0, off = 1))
        // A new question replaces the old one and changes the encoded answers, while the screen
        // stays open.
        waitFor { booking.encodedAnswers() != first }
        assertFalse(booking.isFinishing)
        assertTrue(booking.submit(busType = 0).startsWith("Thank you for posting your AC package hire request"))
    }

    @Test
    fun openedOfflineThenSubmittedOnlineGetsTheServersAnswer() {
        // The active network is saved, removed before the activity is built, then restored before
        // submitting.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val booking = open(R.string.bushirepackage)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        ShadowToast.reset()
        booking.findViewById<View>(R.id.packaeSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // An empty form is rejected first with the name field's message.
        assertEquals("Please enter passenger name", ShadowToast.getTextOfLatestToast())
        // Once back online, a complete submit still gets the server's answer.
        assertTrue(booking.submit(busType = 0).startsWith("Thank you for posting your AC bus hire request"))
    }
}
