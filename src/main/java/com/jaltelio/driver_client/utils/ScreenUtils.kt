/*
 * Pixel sizes from display metrics. dpToPx uses the application context and rounds to nearest,
 * e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package com.jaltelio.driver_client.utils

import android.content.Context
import com.jaltelio.MyApplication

object ScreenUtils {

    fun dpToPx(dp: Float): Int = (dp * MyApplication.context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
