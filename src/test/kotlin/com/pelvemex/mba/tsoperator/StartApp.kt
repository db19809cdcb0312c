package com.pelvemex.mba.tsoperator

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: Robolectric hosts the app, the stubs/ server stands in for the operator's API.
 * Run with: mvn -q test -Dtest=StartApp  (stub.data picks another configuration file)
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Stub.use(stubs.ApiServer(0, System.getProperty("stub.data", "stubs/operator.json")))
        val home = launchToHome()
        println("== ${home.javaClass.simpleName}: what the screen shows")
        show(home.window.decorView)
    }

    private fun show(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}
