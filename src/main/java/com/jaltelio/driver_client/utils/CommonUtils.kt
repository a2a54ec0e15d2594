/*
 * Two stateless checks: whether the active network reports a connection, and whether a string is a
 * plain decimal number.
 */
package com.jaltelio.driver_client.utils

import android.content.Context
import android.net.ConnectivityManager

object CommonUtils {

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null, null == true is false, and so the
        // result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True for a plain decimal number such as "12", "-3" or "12.50".
     */
    fun isDoubleOrFloat(str: String): Boolean = str.matches(Regex("-?\\d+(\\.\\d+)?"))
}
