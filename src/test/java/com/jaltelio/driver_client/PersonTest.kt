/*
 * Opens PersonActivity for a signed-in driver whose plate and company are stored in the
 * "driver_client" preferences before setup, then checks the shown texts, cache clearing, the theme
 * switch, logout and the version check. Popups are found as ShadowDialog's latest dialog, and
 * confirm() presses their confirm button.
 */
package com.jaltelio.driver_client

import android.view.View
import android.widget.TextView
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.TestSupport.pref
import com.jaltelio.driver_client.TestSupport.waitFor
import com.jaltelio.driver_client.ui.activity.LoginActivity
import com.jaltelio.driver_client.ui.activity.PersonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonTest {

    private fun person(): PersonActivity {
        driver()
        // These values are written before setup because the screen reads them while it is created;
        // apply updates the in-memory preferences at once.
        MyApplication.context.getSharedPreferences("driver_client", 0).edit()
            .putString("user_no", "豫A12345").putString("user_company", "示范混凝土有限公司").apply()
        return Robolectric.buildActivity(PersonActivity::class.java).setup().get()
    }

    private fun PersonActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // The confirm popup that a tap opened, confirmed.
    private fun confirm() = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        .findViewById<View>(R.id.tv_confirm).performClick()

    @Test
    fun showsTruckVersionAndCacheAndClearsTheCache() {
        // 5000 bytes count as 4 whole kilobytes (5000 / 1024 gives 4), so the cache reads "4.00K".
        File(MyApplication.context.cacheDir, "tiles").writeBytes(ByteArray(5000))
        val a = person()
        assertEquals("豫A12345", a.text(R.id.tv_plantNO))
        assertEquals("示范混凝土有限公司", a.text(R.id.tv_company))
        assertEquals("v 1.0.0", a.text(R.id.tv_version))
        assertEquals("4.00K", a.text(R.id.tv_cache))
        a.findViewById<View>(R.id.lay_cache).performClick()
        confirm()
        // Less than 1024 bytes left reads "0K", and the tiles file is deleted.
        assertEquals("0K", a.text(R.id.tv_cache))
        assertFalse(File(MyApplication.context.cacheDir, "tiles").exists())
    }

    @Test
    fun skinSwitchTogglesThemeAndStatusBarFont() {
        val a = person()
        // LIGHT_STATUS_BAR asks for dark status bar icons, which is what the white theme uses at
        // first.
        val darkFont = { a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0 }
        assertTrue(darkFont())
        a.findViewById<View>(R.id.lay_skin).performClick()
        // The first tap stores false and shows the other skin name, and the second tap switches
        // back.
        assertEquals(false, pref("is_white_theme"))
        assertEquals("科技风", a.text(R.id.tv_skin))
        assertFalse(darkFont())
        a.findViewById<View>(R.id.lay_skin).performClick()
        assertEquals(true, pref("is_white_theme"))
        assertEquals("简洁风", a.text(R.id.tv_skin))
        assertTrue(darkFont())
    }

    @Test
    fun logoutClearsTokenAndOpensLogin() {
        val a = person()
        a.findViewById<View>(R.id.btn_exit).performClick()
        confirm()
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted(a).component!!.className)
        assertNull(pref("user_token"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun versionCheckOffersANewerVersionAndNotTheSameOne() {
        val a = person()
        a.findViewById<View>(R.id.lay_version).performClick()
        val popup = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("（V200）", popup.findViewById<TextView>(R.id.tv_version).text.toString())
        popup.findViewById<View>(R.id.tv_next).performClick()
        assertFalse(popup.isShowing)
        // Setting the installed versionCode to 200, the same as the offered V200, makes the offer
        // no longer newer.
        shadowOf(a.packageManager).getInternalMutablePackageInfo(a.packageName).versionCode = 200
        a.findViewById<View>(R.id.lay_version).performClick()
        TestSupport.toastWith("已是最新版本")
        // The latest dialog is still the dismissed one, which shows that no new popup opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
