package com.jaltelio.driver_client.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * A grid whose scrolling can be switched off, for a short grid inside a scrolling panel.
 */
class ScrollerGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
}
