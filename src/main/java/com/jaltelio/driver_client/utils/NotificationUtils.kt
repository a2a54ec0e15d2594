/*
 * Checks whether the app may post notifications. If not, it shows a two-button dialog whose
 * confirm opens the matching system settings page and whose cancel does nothing.
 */
package com.jaltelio.driver_client.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat

object NotificationUtils {

    /**
     * When the app's notifications are off, offers to open the system page that turns them on.
     */
    fun setNotification(context: Context) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) return
        DialogUtil.showNoTitleDialog(context, "通知权限未开启，无法收到报警消息，是否前往设置？", "去设置", "取消", {
            // Android O and later have a per-app notification page keyed by package name; older
            // versions open the app's details page from a package: URI instead.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            }
            context.startActivity(intent)
        }, {})
    }
}
