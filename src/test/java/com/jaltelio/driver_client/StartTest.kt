/*
 * Checks the start-up path: SplashActivity asks the banner service and opens the ad page ADFlash_A
 * when there is a banner, and otherwise goes to Login or Main depending on the stored token. The
 * ad page counts down to Login, a tap opens BannerDetailActivity, and the banner page loads only
 * web URLs. The service address is read from the "driver.server" system property; tests point it
 * at a local port to make the banner request fail and put server.url back in finally, so later
 * tests still reach the fleet server.
 */
package com.jaltelio.driver_client

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.TestSupport.launch
import com.jaltelio.driver_client.TestSupport.nextStarted
import com.jaltelio.driver_client.TestSupport.server
import com.jaltelio.driver_client.ui.activity.ADFlash_A
import com.jaltelio.driver_client.ui.activity.BannerDetailActivity
import com.jaltelio.driver_client.ui.activity.LoginActivity
import com.jaltelio.driver_client.ui.activity.MainActivity
import com.jaltelio.driver_client.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Builds the splash and waits for the intent it starts.
     */
    private fun splash(): Intent = nextStarted(Robolectric.buildActivity(SplashActivity::class.java).setup().get())

    /** The splash with the advice service refusing to answer (a closed port on this machine). */
    private fun splashWithoutAdvice(token: String?): String {
        // With null the preferences stay empty, as on a fresh install: no agreement and no token.
        if (token != null) driver(token)
        // ServerSocket(0) takes a free port and use closes it at once, so nothing listens there
        // and the connection is refused.
        System.setProperty("driver.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        try {
            return splash().component!!.className
        } finally {
            System.setProperty("driver.server", server.url)
        }
    }

    /**
     * Launches whatever the splash started; the cast fails if it did not start the ad page.
     */
    private fun adPage(): ADFlash_A = launch(splash())

    private fun banner(url: String) = launch<BannerDetailActivity>(
        Intent(MyApplication.context, BannerDetailActivity::class.java).putExtra("url", url))

    @Test
    fun liveBannerOpensTheAdPage() {
        driver(null)
        val next = splash()
        assertEquals(ADFlash_A::class.java.name, next.component!!.className)
        // The image and the jump link both come from the server's files path.
        assertEquals("${server.url}/files/banner1.png", next.getStringExtra("Splash_Img"))
        assertEquals("${server.url}/files/banner1.html", next.getStringExtra("bannerJumpUrl"))
        assertEquals("0", next.getStringExtra("jumpType"))
    }

    @Test
    fun withoutBannerFreshInstallGoesToLoginAndStoredTokenToMain() {
        assertEquals(LoginActivity::class.java.name, splashWithoutAdvice(null))
        assertEquals(MainActivity::class.java.name, splashWithoutAdvice(TestSupport.TOKEN))
    }

    @Test
    fun adCountdownEndsOnLogin() {
        driver(null)
        val ad = adPage()
        // The default 15 s wait covers the countdown.
        assertEquals(LoginActivity::class.java.name, nextStarted(ad).component!!.className)
        assertEquals(true, ad.isFinishing)
    }

    @Test
    fun leavingTheSplashOrTheAdEarlyStartsNothing() {
        driver(null)
        // The ad page is built from the splash's intent before the splash whose request stays
        // unanswered runs.
        val ad = Robolectric.buildActivity(ADFlash_A::class.java, splash()).setup()
        // The advice service holds the request until the splash is gone, then fails it.
        ServerSocket(0).use {
            System.setProperty("driver.server", "http://127.0.0.1:${it.localPort}")
            try {
                Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
            } finally {
                System.setProperty("driver.server", server.url)
            }
        }
        ad.get().onBackPressed()
        ad.pause().stop().destroy()
        // 60 steps of 100 ms give 6 s of looper time, plus short real sleeps, so any late callback
        // or countdown has a chance to fire.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        // Started screens are recorded app-wide: neither the splash nor the ad page has started one.
        assertNull(shadowOf(ad.get()).nextStartedActivity)
    }

    @Test
    fun tappingTheAdOpensItsPageAndStopsTheCountdown() {
        driver(null)
        val ad = adPage()
        ad.findViewById<View>(R.id.tv_jump).performClick()
        val next = shadowOf(ad).nextStartedActivity
        assertEquals(BannerDetailActivity::class.java.name, next.component!!.className)
        assertEquals("${server.url}/files/banner1.html", next.getStringExtra("url"))
        // 6 s of looper time pass after the tap, and no second screen may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(shadowOf(ad).nextStartedActivity)
    }

    @Test
    fun bannerPageLoadsOnlyWebUrls() {
        val url = "${server.url}/files/banner1.html"
        assertEquals(url, shadowOf(banner(url).findViewById<WebView>(R.id.web)).lastLoadedUrl)
        // A file URL leaves lastLoadedUrl null.
        assertNull(shadowOf(banner("file:///sdcard/a.html").findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun closingTheBannerPageGoesOnToLoginOrMain() {
        // Closing the page goes to Login without a token and to Main with one.
        for ((token, next) in listOf(null to LoginActivity::class.java, TestSupport.TOKEN to MainActivity::class.java)) {
            driver(token)
            val page = banner("${server.url}/files/banner1.html")
            page.findViewById<View>(R.id.imgBack).performClick()
            assertEquals(next.name, shadowOf(page).nextStartedActivity.component!!.className)
        }
    }
}
