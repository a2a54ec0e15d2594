package com.jaltelio.driver_client

import android.widget.EditText
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.ui.activity.LoginActivity
import com.jaltelio.driver_client.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun login(account: String, password: String): LoginActivity {
        driver(null)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_account).setText(account)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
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
        TestSupport.toastWith("用户名或密码错误")
    }

    @Test
    fun rightPasswordStoresTokenAndOpensMain() {
        val next = TestSupport.nextStarted(login(TestSupport.ACCOUNT, TestSupport.PASSWORD))
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(TestSupport.TOKEN, TestSupport.pref("user_token"))
    }
}
