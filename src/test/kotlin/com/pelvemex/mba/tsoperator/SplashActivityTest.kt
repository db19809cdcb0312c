package com.pelvemex.mba.tsoperator

import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun useStub() {
        Stub.use()
    }

    @Test
    fun launcherLoadsConfigurationAndOpensHome() {
        launchToHome()
        assertEquals("Greenline Travels", AppData.operatorName)
        assertEquals("#0B6E4F", ModelPreferencesManager.getAppColorResponse()!!.navBgColor)
        assertEquals("dd-MM-yyyy", ModelPreferencesManager.getServerDateFormat())
    }
}
