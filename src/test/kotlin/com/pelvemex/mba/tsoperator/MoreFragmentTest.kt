/*
 * Robolectric tests that drive the More tab inside a real HomeActivity. They set operator flags on
 * AppData, optionally store a login, build the activity, then check which rows are shown, what
 * each tap starts, and what logout keeps. Each tap idles the main looper so that work it posted,
 * such as dialogs and transactions, has run before the asserts. configure() sets the AppData flags
 * before every test, because AppData is a process-wide object.
 */
package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {
    /**
     * The shadow of this application records every activity started, which the asserts consume one
     * at a time.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun configure() {
        AppData.isGeneralLogin = true
        AppData.showContactUs = true
        AppData.isRemoveCancelOptionFromPublicSide = false
        AppData.hidePostPone = false
        AppData.isPromotionalWallet = false
        AppData.isWalletBooking = true
        AppData.trackingo_url = "https://track.greenline.example.com"
        AppData.androidUrl = "market://details?id=com.pelvemex.mba.tsoperator"
        AppData.operatorName = "Greenline Travels"
    }

    /**
     * Writes login JSON under LOGIN_RESPONSE in the shape getLoginResponse parses into
     * LoginResponse, creating a signed-in state.
     */
    private fun signIn() = ModelPreferencesManager.putString(
        ModelPreferencesManager.LOGIN_RESPONSE,
        """{"body":{"customer":{"authenticationToken":"token-ravi","firstName":"Ravi","lastName":"Kumar",""" +
                """"email":"ravi@example.com","mobileNumber":"9848012345"}}}"""
    )

    /**
     * Compares with VISIBLE exactly, so both GONE and INVISIBLE count as hidden.
     */
    private fun HomeActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * performClick runs the listener synchronously, and idling then runs anything it posted.
     */
    private fun HomeActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    /**
     * setup() runs the lifecycle to resumed, so the MoreFragment committed in onCreate is attached
     * before views are read.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * The first activity is built with no login stored; a second one is built after signIn() to
     * show the signed-in layout.
     */
    @Test
    fun moreTabSignedOutThenSignedIn() {
        val out = home()
        assertEquals("Welcome", out.text(R.id.tvTitle))
        assertEquals("Login or sign up", out.text(R.id.tvSubtitle))
        assertTrue(out.shown(R.id.tvLogin) && out.shown(R.id.btnLogin) && out.shown(R.id.tvSignUp))
        assertTrue(listOf(R.id.tvLogout, R.id.layoutChangePassword, R.id.layoutReferEarn, R.id.tvWalletPayment).none { out.shown(it) })

        signIn()
        val signedIn = home()
        // The displayed name is firstName and lastName joined by a space.
        assertEquals("Ravi Kumar", signedIn.text(R.id.tvName))
        assertEquals("ravi@example.com", signedIn.text(R.id.tvEmail))
        assertEquals("9848012345", signedIn.text(R.id.tvMobile))
        assertTrue(listOf(R.id.tvLogout, R.id.layoutChangePassword, R.id.layoutReferEarn, R.id.tvWalletPayment).all { signedIn.shown(it) })
        assertTrue(!signedIn.shown(R.id.tvTitleMoreOption) && !signedIn.shown(R.id.tvLogin))
    }

    @Test
    fun logoutKeepsOnlyColoursDateFormatAndCouponFlag() {
        // Runs twice, once with the coupon flag stored as true and once with it never stored, so
        // logout must keep a stored flag and must not create a missing one.
        for (coupon in listOf(true, null)) {
            ModelPreferencesManager.clearAll()
            signIn()
            storeColorCodes()
            ModelPreferencesManager.putServerDateFormat("dd-MM-yyyy")
            coupon?.let { ModelPreferencesManager.putPromotionBoolean("promotion coupon", it) }
            // A non-empty list makes the later isEmpty check meaningful.
            AppData.recentSearch = mutableListOf(RecentSearch())
            val home = home()
            home.tap(R.id.tvLogout)
            // Cancelling must close the dialog and leave the login stored.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            shadowOf(getMainLooper()).idle()
            assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing && ModelPreferencesManager.getLoginResponse() != null)

            home.tap(R.id.tvLogout)
            // Confirming logs out: the login is gone, while colours, date format and the coupon
            // flag remain.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(getMainLooper()).idle()
            assertNull(ModelPreferencesManager.getLoginResponse())
            assertEquals("#0B6E4F", ModelPreferencesManager.getAppColorResponse()!!.navBgColor)
            assertEquals("dd-MM-yyyy", ModelPreferencesManager.getServerDateFormat())
            assertEquals(coupon, ModelPreferencesManager.getPromotionBoolean("promotion coupon"))
            assertTrue(AppData.recentSearch.isEmpty())
            // Logout starts HomeActivity with CLEAR_TASK and NEW_TASK and finishes the current
            // screen.
            val restart = shadowOf(app).nextStartedActivity
            assertEquals(HomeActivity::class.java.name, restart.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags)
            assertTrue(home.isFinishing)
        }
    }

    @Test
    fun rowsFollowTheOperatorsFlagsAndModifyTicketToggles() {
        // Turns the configure() defaults around; an empty trackingo_url hides the tracking row and
        // its divider.
        AppData.isGeneralLogin = false
        AppData.showContactUs = false
        AppData.isRemoveCancelOptionFromPublicSide = true
        AppData.hidePostPone = true
        AppData.trackingo_url = ""
        storeColorCodes()
        val home = home()
        assertTrue(listOf(R.id.tvLogin, R.id.viewLogout, R.id.tvLoginLabel, R.id.tvContactUsLabel, R.id.tvCancelTicket,
            R.id.tvPostPreponeTicket, R.id.tvTrackMyBus, R.id.viewTrackBus).none { home.shown(it) })
        // The header card takes navBgColor from the stored colour codes.
        assertEquals(Color.parseColor("#0B6E4F"),
            home.findViewById<CardView>(R.id.card_view_header).cardBackgroundColor.defaultColor)

        // Modify Ticket starts collapsed, and each tap toggles its child rows.
        assertTrue(!home.shown(R.id.layoutModifyTicketChild))
        home.tap(R.id.tvModifyTicket)
        assertTrue(home.shown(R.id.layoutModifyTicketChild))
        home.tap(R.id.tvModifyTicket)
        assertTrue(!home.shown(R.id.layoutModifyTicketChild))
    }

    @Test
    fun rowsOpenTheirScreens() {
        signIn()
        val home = home()
        // nextStartedActivity removes the intent it returns, so each check sees only the latest
        // tap's start.
        val rows = mapOf(R.id.btnLogin to MainActivity::class.java, R.id.tvSignUp to SignupActivity::class.java,
            R.id.tvCancelTicket to CancelTicketActivity::class.java, R.id.tvAboutUs to AboutUsActivity::class.java,
            R.id.tvWalletPayment to WalletInfoActivity::class.java)
        for ((row, screen) in rows) {
            home.tap(row)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        home.tap(R.id.tvTrackMyBus)
        // Track My Bus opens trackingo_url with "/live_track" appended.
        assertEquals("https://track.greenline.example.com/live_track", shadowOf(app).nextStartedActivity.dataString)
        home.tap(R.id.tvShare)
        // Share goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT,
        // and its text ends with androidUrl.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(AppData.androidUrl))
        // From here, starting an intent no app resolves fails, so the market link falls back to a
        // toast.
        shadowOf(app).checkActivities(true)
        home.tap(R.id.tvRating)
        assertEquals("Impossible to find an application for the market", ShadowToast.getTextOfLatestToast())

        // With an empty androidUrl, neither rating nor share starts anything.
        AppData.androidUrl = ""
        home.tap(R.id.tvRating)
        home.tap(R.id.tvShare)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
