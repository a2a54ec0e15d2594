/*
 * Checks ModPasswordActivity's input rules one by one and a real password change against the fleet
 * server, using RetrofitManager's login to see which password the server now accepts. The change
 * test puts the old password back in finally, so reruns start from the same account state.
 */
package com.jaltelio.driver_client

import android.view.View
import android.widget.EditText
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.TestSupport.toastWith
import com.jaltelio.driver_client.ui.activity.LoginActivity
import com.jaltelio.driver_client.ui.activity.ModPasswordActivity
import com.jaltelio.driver_client.utils.RetrofitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ModPasswordTest {

    /**
     * Belongs to a second account, so changing its password leaves the account of
     * TestSupport.TOKEN, used by other tests, alone.
     */
    private val token = "tk-51be04d8-driver02"

    /**
     * confirm defaults to new, so rows whose two new passwords match need only two values.
     */
    private fun submit(a: ModPasswordActivity, old: String, new: String, confirm: String = new) {
        a.findViewById<EditText>(R.id.et_oldPwd).setText(old)
        a.findViewById<EditText>(R.id.et_newPwd).setText(new)
        a.findViewById<EditText>(R.id.et_confirmPwd).setText(confirm)
        a.findViewById<View>(R.id.btn_submit).performClick()
    }

    /**
     * blockingFirst waits for the login answer and gives its success flag.
     */
    private fun signsIn(password: String) = RetrofitManager.apiHelper
        .login(hashMapOf("loginName" to "driver02", "password" to password)).blockingFirst().isSuccess()

    @Test
    fun eachCheckRefusesWithItsMessage() {
        driver(token)
        val a = Robolectric.buildActivity(ModPasswordActivity::class.java).setup().get()
        // A wrong current password: a check that let one through would get the service's refusal instead.
        listOf(listOf("", "abcdef", "abcdef", "请输入当前密码"), listOf("wrong-1", "", "", "请输入新密码"),
            listOf("wrong-1", "abcdef", "", "请再次输入新密码"), listOf("wrong-1", "abcde", "abcde", "密码至少6位"),
            listOf("wrong-1", "a".repeat(21), "a".repeat(21), "密码至多20位"),
            listOf("wrong-1", "abcdef", "abcdeg", "两次输入新密码不一致"), listOf("wrong-1", "abcdef", "abcdef", "原密码错误")).forEach {
            submit(a, it[0], it[1], it[2])
            // Waits until the latest toast shows exactly the expected message.
            toastWith(it[3])
        }
    }

    @Test
    fun changedPasswordSignsInAndLeadsToLogin() {
        driver(token)
        val a = Robolectric.buildActivity(ModPasswordActivity::class.java).setup().get()
        submit(a, "abc12345", "new-pw-2024")
        try {
            val tip = TestSupport.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            tip.findViewById<View>(R.id.btn_confirm).performClick()
            assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted(a).component!!.className)
            assertNull(TestSupport.pref("user_token"))
            assertTrue(signsIn("new-pw-2024"))
            assertFalse(signsIn("abc12345"))
        } finally {
            // The token is stored again because the change cleared it, and modPassword sends the
            // stored token.
            driver(token)
            RetrofitManager.apiHelper.modPassword(hashMapOf("oldPwd" to "new-pw-2024", "newPwd" to "abc12345")).blockingFirst()
        }
    }
}
