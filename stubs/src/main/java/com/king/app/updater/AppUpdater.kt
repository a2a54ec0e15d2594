// Stand-in for the AppUpdater library (com.king.app.updater): downloads the APK at the URL and hands it to the package installer.
package com.king.app.updater

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class AppUpdater(context: Context, private val url: String?) {
    private val context = context.applicationContext

    fun start() {
        val url = url ?: return
        // The library shows the download's progress in a notification, but here none is shown and
        // a failed download is only logged.
        Thread {
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
            val file = File(dir, "update.apk")
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP " + conn.responseCode)
                    conn.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                } finally {
                    conn.disconnect()
                }
            } catch (e: IOException) {
                Log.w("AppUpdater", "download failed: $url", e)
                file.delete()
                return@Thread
            }
            Handler(Looper.getMainLooper()).post {
                context.startActivity(Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }.start()
    }
}
