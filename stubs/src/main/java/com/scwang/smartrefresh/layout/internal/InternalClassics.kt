// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.internal.InternalClassics): the spinner-and-text view behind ClassicsHeader and ClassicsFooter.
package com.scwang.smartrefresh.layout.internal

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshInternal
import com.scwang.smartrefresh.layout.api.RefreshState

abstract class InternalClassics<T : InternalClassics<T>>(context: Context, private val texts: Map<RefreshState, String>) :
        LinearLayout(context), RefreshInternal {
    /**
     * A platform ProgressBar stands in for both the library's arrow and its progress image, so no
     * arrow shows in pull states, where the library shows a turning one.
     */
    private val progress = ProgressBar(context)
    private val title = TextView(context)
    override val view: View get() = this

    init {
        gravity = Gravity.CENTER
        visibility = GONE
        addView(progress, dp(20f), dp(20f))
        addView(title)
        title.setPadding(dp(10f), 0, 0, 0)
        setPadding(0, dp(15f), 0, dp(15f))
    }

    private fun dp(value: Float) = (value * resources.displayMetrics.density).toInt()

    @Suppress("UNCHECKED_CAST")
    fun setDrawableSize(size: Float): T {
        progress.layoutParams = progress.layoutParams.apply { width = dp(size); height = dp(size) }
        return this as T
    }

    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) setBackgroundColor(colors[0])
        if (colors.size > 1) title.setTextColor(colors[1])
    }

    override fun onStateChanged(state: RefreshState) {
        val text = texts[state]
        visibility = if (text == null) GONE else VISIBLE
        title.text = text
        progress.visibility = if (state == RefreshState.Refreshing || state == RefreshState.Loading) VISIBLE else GONE
    }
}
