/*
 * Robolectric tests of the login screen and its privacy consent, run against the state TestSupport
 * sets up. They drive the screen through its fields and buttons and read the outcome from toasts,
 * dialogs, stored preferences and the next started activity. A test that opens the screen without
 * calling driver first sees the fresh-install privacy dialog.
 */
package com.jaltelio.driver_client

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.TestSupport.pref
import com.jaltelio.driver_client.ui.activity.LoginActivity
import com.jaltelio.driver_client.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * setup() runs create, start and resume, so start-up dialogs and listeners are in place before
     * the test acts.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Reads which drawable resource the agreement checkbox image was made from; the box's state is
     * visible only as its image.
     */
    private fun box(activity: LoginActivity) = shadowOf(activity.findViewById<ImageView>(R.id.imgAgreement).drawable).createdFromResId

    /**
     * The default argument calls driver(null) and then opens a fresh screen; passing an activity
     * keeps its current state, such as consent already changed.
     */
    private fun login(account: String, password: String, activity: LoginActivity = driver(null).let { open() }): LoginActivity {
        activity.findViewById<EditText>(R.id.et_account).setText(account)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<View>(R.id.btn_login).performClick()
        return activity
    }

    @Test
    fun emptyAccountIsRefused() {
        login("", TestSupport.PASSWORD)
        TestSupport.toastWith("账号不能为空")
    }

    @Test
    fun wrongPasswordShowsTheServiceMessage() {
        login(TestSupport.ACCOUNT, "wrong-1")
        // The loading dialog is showing while the request runs and must be gone once the service's
        // error toast appears.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        TestSupport.toastWith("用户名或密码错误")
        assertFalse(loading.isShowing)
    }

    @Test
    fun rightPasswordStoresTokenAndOpensMain() {
        val next = TestSupport.nextStarted(login(TestSupport.ACCOUNT, TestSupport.PASSWORD))
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(TestSupport.TOKEN, pref("user_token"))
        // A freshly opened screen fills in the account from the successful login, which shows that
        // the account was saved.
        assertEquals(TestSupport.ACCOUNT, open().findViewById<EditText>(R.id.et_account).text.toString())
    }

    @Test
    fun consentRowTogglesTheBoxThatLoginNeeds() {
        driver(null)
        val activity = open()
        // In this state the first tap turns consent off, and login is then refused until a second
        // tap gives consent again.
        activity.findViewById<View>(R.id.layAgreement).performClick()
        assertEquals(false, pref("agree_privacy_agreement"))
        assertEquals(R.mipmap.cb_no, box(activity))
        login(TestSupport.ACCOUNT, TestSupport.PASSWORD, activity)
        TestSupport.toastWith("请勾选并同意《隐私协议》")
        activity.findViewById<View>(R.id.layAgreement).performClick()
        assertEquals(true, pref("agree_privacy_agreement"))
        assertEquals(R.mipmap.cb_yes, box(activity))
    }

    @Test
    fun freshInstallAcceptingThePrivacyDialogGivesConsent() {
        // No driver call before opening, so the screen starts in its fresh-install state with the
        // box unticked and the privacy dialog shown.
        val activity = open()
        assertEquals(R.mipmap.cb_no, box(activity))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(true, pref("read_privacy_agreement"))
        assertEquals(true, pref("agree_privacy_agreement"))
        assertEquals(R.mipmap.cb_yes, box(activity))
    }

    @Test
    fun agreementLinkOpensThePageLoadingTheAgreement() {
        driver(null)
        val activity = open()
        activity.findViewById<View>(R.id.tvAgreement).performClick()
        val page = TestSupport.launch<android.app.Activity>(TestSupport.nextStarted(activity))
        // Only the scheme and the path pattern are checked, so any host that serves an agreement
        // html page under /agreement/ passes.
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl.matches(Regex("https://.*/agreement/.*\\.html")))
    }
}
