/*
 * Receives the permission request's Boolean and, only when it is true, starts AppUpdater on the
 * APK URL of the confirmed version.
 */
package com.jaltelio.driver_client.ui.activity

import com.king.app.updater.AppUpdater

import io.reactivex.functions.Consumer

internal class ApkUpdateConsumer(private val callback: NetVersionSureCallback) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        if (t) {
            AppUpdater(callback.activity, callback.netVersionModel.data.apkUrl).start()
        }
    }

}
