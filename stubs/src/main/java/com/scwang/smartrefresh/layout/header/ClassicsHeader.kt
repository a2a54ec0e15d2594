// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader): the classic pull-down header.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalClassics

/**
 * There is no last-update time line, which the library's header shows by default.
 */
class ClassicsHeader(context: Context) : InternalClassics<ClassicsHeader>(context, mapOf(
        RefreshState.PullDownToRefresh to "下拉可以刷新", RefreshState.ReleaseToRefresh to "释放立即刷新",
        RefreshState.Refreshing to "正在刷新...")), RefreshHeader
