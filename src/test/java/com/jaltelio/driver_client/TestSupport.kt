package com.jaltelio.driver_client

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.jaltelio.MyApplication
import com.jaltelio.fleet.FleetServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Joins the tests to the fleet service stand-in and runs the main looper while the app waits on it. */
object TestSupport {
    const val ACCOUNT = "driver01"
    const val PASSWORD = "123456"
    const val TOKEN = "tk-7f3a9c21-driver01"

    val server: FleetServer by lazy { FleetServer.start().also { System.setProperty("driver.server", it.url) } }

    private val prefs get() = MyApplication.context.getSharedPreferences("driver_client", Context.MODE_PRIVATE)

    /** A driver who has accepted the privacy agreement, signed in when [token] is given. */
    fun driver(token: String? = TOKEN) {
        server
        prefs.edit().putBoolean("read_privacy_agreement", true).putBoolean("agree_privacy_agreement", true)
            .putString("user_token", token ?: "").apply()
    }

    fun pref(key: String): Any? = prefs.all[key]

    /** Runs the main looper, [stepMs] of clock at a time, until [found] gives a value. */
    fun <T : Any> waitFor(timeoutMs: Long = 15000, stepMs: Long = 50, found: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            found()?.let { return it }
            Thread.sleep(10)
        }
        fail("timed out waiting")
        throw IllegalStateException()
    }

    fun waitUntil(timeoutMs: Long = 15000, stepMs: Long = 50, cond: () -> Boolean) =
        waitFor(timeoutMs, stepMs) { if (cond()) true else null }

    fun nextStarted(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }

    fun toastWith(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> launch(intent: Intent): A =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get()
}
