/*
 * Robolectric tests of the alarm path. A broadcast carrying a JPush custom message must show the
 * alarm dot on the person screen and post a notification with the sent title and text. Opening
 * MainActivity with notifications off must offer the settings page; with them on, it must not.
 * Each test calls TestSupport.driver() before building its activity.
 */
package com.jaltelio.driver_client

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.data.AppConstants
import com.jaltelio.driver_client.ui.activity.MainActivity
import com.jaltelio.driver_client.ui.activity.PersonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AlarmPushTest {

    /**
     * A getter, so every use takes the shadow of the current application's manager instead of one
     * kept across tests.
     */
    private val notifications get() =
        shadowOf(MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun pushedAlarmLightsTheDotAndPostsTheNotification() {
        driver()
        val person = Robolectric.buildActivity(PersonActivity::class.java).setup()
        val dot = person.get().findViewById<View>(R.id.alarmView)
        assertEquals(View.GONE, dot.visibility)
        val ctx = MyApplication.context
        ctx.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(ctx.packageName)
            .putExtra(JPushInterface.EXTRA_TITLE, "超速报警").putExtra(JPushInterface.EXTRA_MESSAGE, "豫A12345 车速 62km/h")
            .putExtra(JPushInterface.EXTRA_EXTRA, """{"${AppConstants.KEY_TYPE}":"1"}"""))
        // Robolectric delivers the broadcast only when the main looper runs, so it is idled before
        // the dot and the notification are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, dot.visibility)
        val n = notifications.getNotification(AppConstants.CUSTOM_NOTIFIATION_ID)
        assertEquals("超速报警", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("豫A12345 车速 62km/h", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        person.pause().stop().destroy()
    }

    /**
     * The switch is set before setup, so whatever MainActivity checks while starting already sees
     * it.
     */
    private fun start(enabled: Boolean): ActivityController<MainActivity> {
        driver()
        notifications.setNotificationsEnabled(enabled)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Searches every dialog shown so far for the prompt's text and returns null when none matches.
     */
    private fun prompt() = ShadowDialog.getShownDialogs().find {
        it.findViewById<TextView>(R.id.content)?.text?.toString() == "通知权限未开启，无法收到报警消息，是否前往设置？"
    }

    @Test
    fun notificationsOffPromptsToOpenTheirSettings() {
        val main = start(false)
        // The !! makes the test fail with NullPointerException if the prompt never appeared.
        prompt()!!.findViewById<View>(R.id.btn_confirm).performClick()
        val next = shadowOf(main.get()).nextStartedActivity
        // Expects the Android O and later branch of NotificationUtils.setNotification, with the
        // package passed as an extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.action)
        assertEquals(MyApplication.context.packageName, next.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        main.pause().stop().destroy()
    }

    @Test
    fun notificationsOnNoPrompt() {
        val main = start(true)
        assertNull(prompt())
        main.pause().stop().destroy()
    }
}
