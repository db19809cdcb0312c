package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.PAY_GATEWAYS
import com.pelvemex.mba.tsoperator.util.common.PG_CHARGES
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun useStub() {
        Stub.use()
        ShadowAlertDialog.reset()
    }

    @Test
    fun launcherLoadsConfigurationAndOpensHome() {
        ModelPreferencesManager.putString(
            ModelPreferencesManager.LOGIN_RESPONSE,
            """{"body":{"customer":{"authenticationToken":"token-ravi"}}}"""
        )
        launchToHome()
        waitFor { ModelPreferencesManager.getString("pref chat config") != null }
        assertEquals("Greenline Travels", AppData.operatorName)
        assertTrue(AppData.isGeneralLogin && AppData.isWalletBooking && AppData.isPromotionalWallet)
        assertFalse(AppData.isRemoveCancelOptionFromPublicSide)
        assertEquals(listOf("Aadhaar", "PAN", "Passport"), AppData.idCardTypes)
        assertEquals("Vijayawada", AppData.recentSearch[0].destination)
        assertEquals("#0B6E4F", ModelPreferencesManager.getAppColorResponse()!!.navBgColor)
        assertEquals("dd-MM-yyyy", ModelPreferencesManager.getServerDateFormat())
        assertEquals(true, ModelPreferencesManager.getPromotionBoolean("promotion coupon"))
        assertEquals("2.5", ModelPreferencesManager.getString(PG_CHARGES))
        assertEquals(
            """[{"payGayTypeId":"1","payGayTypeName":"Card"},{"payGayTypeId":"2","payGayTypeName":"UPI"},""" +
                    """{"payGayTypeId":"3","payGayTypeName":"Net Banking"}]""",
            ModelPreferencesManager.getString(PAY_GATEWAYS)
        )
        assertEquals("Open tickets are valid for 30 days.", ModelPreferencesManager.getString("pref open_tic_tnc"))
        assertTrue(ModelPreferencesManager.getString("pref chat config")!!.contains("+91 98480 12345"))
        // Offline and without Play services the token request fails, and nothing is stored.
        assertNull(ModelPreferencesManager.getString("pref fcm token"))
    }

    @Test
    fun absentCouponFlagIsStoredAsFalse() {
        ModelPreferencesManager.putPromotionBoolean("promotion coupon", true)
        Stub.useChanged { it.configuration.remove("coupon_id_details") }
        launchToHome()
        assertEquals(false, ModelPreferencesManager.getPromotionBoolean("promotion coupon"))
    }

    private fun updateDialog(critical: Boolean): Pair<SplashActivity, AlertDialog> {
        ShadowAlertDialog.reset()
        Stub.useChanged {
            it.configuration.getAsJsonObject("is_check_for_update").addProperty("version", "5.0")
            it.configuration.getAsJsonObject("is_check_for_update").addProperty("is_critical", critical)
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(app).nextStartedActivity)
        return Pair(splash, ShadowAlertDialog.getLatestAlertDialog())
    }

    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun newerVersionShowsUpdateDialogInsteadOfHome() {
        val (_, critical) = updateDialog(critical = true)
        assertFalse(critical.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        shadowOf(app).checkActivities(true)
        critical.click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Unable to find the application", ShadowToast.getTextOfLatestToast())

        shadowOf(app).checkActivities(false)
        val (splash, optional) = updateDialog(critical = false)
        optional.click(AlertDialog.BUTTON_POSITIVE)
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(AppData.androidUrl, store.dataString)
        optional.click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedConfigurationShowsErrorDialogWhoseOkClosesTheScreen() {
        val closed = stubs.ApiServer(0, "stubs/operator.json").apply { stop() }
        val answers = listOf<() -> Unit>(
            { Stub.useChanged { it.remove("configuration") } },
            { System.setProperty("api.base.url", Stub.server.url() + "missing/") },
            { Stub.use(closed) }
        )
        for (answer in answers) {
            ShadowAlertDialog.reset()
            answer()
            val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
            waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Something went wrong", shadowOf(dialog).message)
            dialog.click(AlertDialog.BUTTON_POSITIVE)
            assertTrue(controller.get().isFinishing)
        }
        ShadowAlertDialog.reset()
        Stub.useChanged { it.remove("configuration") }
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        controller.pause()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun withoutNetworkOnlyToastsAndStays() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }
}
