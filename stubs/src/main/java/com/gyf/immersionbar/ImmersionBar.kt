// Stand-in for the ImmersionBar library (com.gyf.immersionbar.ImmersionBar): status-bar settings (colour, dark font, fitsSystemWindows) applied to the activity's window by init().
package com.gyf.immersionbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

class ImmersionBar private constructor(private val activity: Activity) {
    @ColorRes private var statusBarColor = 0
    private var darkFont = false
    private var fits = false

    /** Back to the defaults: a transparent status bar over the content, light font, no fitting. */
    fun reset() = apply { statusBarColor = 0; darkFont = false; fits = false }

    fun statusBarColor(@ColorRes statusBarColor: Int) = apply { this.statusBarColor = statusBarColor }

    fun statusBarDarkFont(isDarkFont: Boolean) = apply { darkFont = isDarkFont }

    fun fitsSystemWindows(fits: Boolean) = apply { this.fits = fits }

    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = if (statusBarColor == 0) Color.TRANSPARENT else ContextCompat.getColor(activity, statusBarColor)
        }
        val flags = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.decorView.systemUiVisibility = if (darkFont) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags
        // The layout's root when it is set already, else the content frame that will hold it.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        (content.getChildAt(0) ?: content).fitsSystemWindows = fits
        ViewCompat.requestApplyInsets(content)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)
    }
}
