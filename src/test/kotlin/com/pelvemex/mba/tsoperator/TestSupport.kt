package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.os.Looper.getMainLooper
import org.robolectric.RuntimeEnvironment
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.google.gson.Gson
import com.google.gson.JsonObject
import stubs.ApiServer
import java.io.File
import java.time.Duration

/** The stubs/ server, started once for this JVM; use() points the app's base-URL setting at it. */
object Stub {
    val server: ApiServer by lazy { ApiServer(0, "stubs/operator.json") }

    fun use(apiServer: ApiServer = server) = System.setProperty("api.base.url", apiServer.url())

    /** Serves stubs/operator.json with [change] made to it. */
    fun useChanged(change: (JsonObject) -> Unit) {
        val data = Gson().fromJson(File("stubs/operator.json").readText(), JsonObject::class.java)
        change(data)
        val file = File.createTempFile("operator", ".json").apply { deleteOnExit() }
        file.writeText(data.toString())
        use(ApiServer(0, file.path))
    }
}

/** Stores the colour codes as SplashActivity does from the stubs/ configuration. */
fun storeColorCodes() = ModelPreferencesManager.putString(
    "pref app color codes",
    """{"navBgColor":"#0B6E4F","textTitleColor":"#FFFFFF","textFieldPlaceholderColor":"#F5F5F5","iconsAndButtonsColor":"#F29E4C"}"""
)

val JsonObject.configuration: JsonObject get() = getAsJsonObject("configuration")

/** Runs the main looper, and its clock, until [done] holds, as a device would while calls are answered. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** Starts the app from its MAIN/LAUNCHER entry and opens the screen that the splash starts. */
fun launchToHome(): HomeActivity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(launch.component!!.className) as Class<Activity>
    val splash = Robolectric.buildActivity(launcher, launch).setup().get()
    waitFor { shadowOf(app).peekNextStartedActivity() != null }
    check(splash.isFinishing) { "the splash screen stayed open" }
    return Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
}
