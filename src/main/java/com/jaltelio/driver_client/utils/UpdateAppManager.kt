/*
 * Decides whether a server version string is newer than the local one by comparing dot-separated
 * integer parts from left to right. One shared instance is created lazily under a lock.
 */
package com.jaltelio.driver_client.utils

import android.text.TextUtils

import kotlin.LazyThreadSafetyMode

class UpdateAppManager {
    companion object {
        val util: UpdateAppManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UpdateAppManager() }
    }

    fun versionCompare(localVersion: String, serverVersion: String): Boolean {
        if (TextUtils.isEmpty(serverVersion)) return false
        var serverVersion = serverVersion
        // Every "v" or "V" anywhere in the string is removed, so "v1.2" becomes "1.2".
        if (serverVersion.contains("v") || serverVersion.contains("V")) {
            serverVersion = serverVersion.replace("v", "").replace("V", "")
        }
        val localVersions = localVersion.split("\\.".toRegex()).toTypedArray()
        val serverVersions = serverVersion.split("\\.".toRegex()).toTypedArray()

        val length = if (localVersions.size >= serverVersions.size) {
            serverVersions.size
        } else {
            localVersions.size
        }
        if (length == 0) return false
        for (i in 0 until length) {
            // A part that is not an integer makes parseInt throw NumberFormatException.
            if (Integer.parseInt(serverVersions[i]) > Integer.parseInt(localVersions[i])) {
                return true
            } else if (Integer.parseInt(serverVersions[i]) < Integer.parseInt(localVersions[i])) {
                return false
            }
        }
        // All shared parts are equal here, so the server counts as newer only when it has more
        // parts: "1.2.1" against "1.2" gives true, and "1.2" against "1.2" gives false.
        if (serverVersions.size > localVersions.size) {
            return true
        } else {
            return false
        }
    }


}
