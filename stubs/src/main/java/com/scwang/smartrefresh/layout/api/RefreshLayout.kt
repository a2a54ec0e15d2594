// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api): the layout, header and footer interfaces, the default creators and the refresh states.
package com.scwang.smartrefresh.layout.api

import android.content.Context
import android.support.annotation.ColorRes
import android.view.View

interface RefreshLayout {
    fun setPrimaryColorsId(@ColorRes vararg primaryColorId: Int): RefreshLayout
}

/**
 * Unlike the library's, it gets no drag offsets or animation calls, only colours and states.
 */
interface RefreshInternal {
    val view: View
    fun setPrimaryColors(vararg colors: Int)
    fun onStateChanged(state: RefreshState)
}

interface RefreshHeader : RefreshInternal

interface RefreshFooter : RefreshInternal

fun interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}

fun interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter
}

enum class RefreshState { None, PullDownToRefresh, ReleaseToRefresh, Refreshing, Loading, NoMoreData }
