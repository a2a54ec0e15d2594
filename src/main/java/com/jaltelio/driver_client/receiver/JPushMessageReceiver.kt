/*
 * Handles only the JPush custom-message broadcast; any other action returns at once. It reads the
 * type from the message's JSON extras and posts it on the default EventBus. It then shows the
 * message's title and text as a high-importance notification. Every message reuses one
 * notification id, so a new alarm replaces the previous one in the shade.
 */
package com.jaltelio.driver_client.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import cn.jpush.android.api.JPushInterface
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.data.AppConstants
import com.jaltelio.driver_client.model.AlarmMessageEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Receives JPush's custom messages (alarms): tells the screens through AlarmMessageEvent and shows
 * the message as a notification.
 */
class JPushMessageReceiver : BroadcastReceiver() {

    companion object {
        private const val CHANNEL_ID = "alarm_message"
        private const val CHANNEL_NAME = "报警消息"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != JPushInterface.ACTION_MESSAGE_RECEIVED) return
        val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
        // A missing extras string (the !! throws) or malformed JSON is caught by runCatching and
        // gives an empty type, so the event is still posted. optString also gives an empty string
        // when the AppConstants.KEY_TYPE key is absent.
        val type = runCatching { JSONObject(extras!!).optString(AppConstants.KEY_TYPE) }.getOrDefault("")
        EventBus.getDefault().post(AlarmMessageEvent(type))
        showNotification(context, intent.getStringExtra(JPushInterface.EXTRA_TITLE), intent.getStringExtra(JPushInterface.EXTRA_MESSAGE))
    }

    private fun showNotification(context: Context, title: String?, content: String?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so doing it on every message
            // costs little. Below Android O there are no channels and the id passed to the builder
            // is ignored.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.veh_alarm)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .build()
        manager.notify(AppConstants.CUSTOM_NOTIFIATION_ID, notification)
    }
}
