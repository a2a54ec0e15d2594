package com.jaltelio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltelio.driver_client.ui.activity.SplashActivity
import com.jaltelio.fleet.FleetServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: the host's part. Starts the fleet service stand-in on 127.0.0.1, points the app at it,
 * launches the launcher activity, runs the main looper until the splash has handed over, and prints the
 * activity reached and the texts on its screen. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val server = FleetServer.start()
        System.setProperty("driver.server", server.url)
        var reached: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Follows each hand-over (the splash, then the ad page if a banner is live) until a screen stays.
        while (true) {
            val next = handOver(reached) ?: break
            @Suppress("UNCHECKED_CAST")
            reached = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("Activity reached: ${reached.javaClass.name}")
        texts(reached.window.decorView).forEach { println("  $it") }
        server.shutdown()
    }

    private fun handOver(activity: Activity): Intent? {
        val deadline = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            shadowOf(activity).nextStartedActivity?.let { return it }
        }
        return null
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(listOf(view.text, view.hint).filter { !it.isNullOrEmpty() }.joinToString(" / "))
            .filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
