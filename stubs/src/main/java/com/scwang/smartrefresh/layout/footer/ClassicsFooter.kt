// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer.ClassicsFooter): the classic load-more footer.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalClassics

/**
 * Only the loading and no-more states show text, unlike the library's footer.
 */
class ClassicsFooter(context: Context) : InternalClassics<ClassicsFooter>(context, mapOf(
        RefreshState.Loading to "正在加载...", RefreshState.NoMoreData to "没有更多数据了")), RefreshFooter
