// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): holds one content view, refreshes on autoRefresh or a pull down at the top, and loads more when the content is scrolled to its end.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshState
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs), RefreshLayout {
    private var colors = IntArray(0)
    private val header = headerCreator?.createRefreshHeader(context, this) ?: ClassicsHeader(context)
    private val footer = footerCreator?.createRefreshFooter(context, this) ?: ClassicsFooter(context)
    private var content: View? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var state = RefreshState.None
    private var noMoreData = false
    private var scrollContentWhenLoaded = false
    private var downY = 0f
    private var pulling = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val pullTrigger = 70 * resources.displayMetrics.density

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = getChildAt(0)
        (content as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = onContentScrolled()
        })
        // Here the header and footer lie over the content's top and bottom edges and show only
        // while their state has text, whereas the library places them outside the content and
        // scrolls them into view.
        addView(header.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        addView(footer.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        header.setPrimaryColors(*colors)
        footer.setPrimaryColors(*colors)
    }

    // Called by the header creator while the layout is made; onFinishInflate hands the colours on.
    override fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout {
        colors = IntArray(primaryColorId.size) { ContextCompat.getColor(context, primaryColorId[it]) }
        return this
    }

    fun setOnRefreshListener(listener: OnRefreshListener) = apply { refreshListener = listener }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) = apply { loadMoreListener = listener }

    fun setEnableScrollContentWhenLoaded(enabled: Boolean) = apply { scrollContentWhenLoaded = enabled }

    fun autoRefresh(): Boolean {
        if (state != RefreshState.None) return false
        state = RefreshState.Refreshing
        header.onStateChanged(state)
        refreshListener?.onRefresh(this)
        return true
    }

    /** Ends the refresh; the refreshed first page makes loading more possible again. */
    fun finishRefresh() = apply {
        if (state == RefreshState.Refreshing) {
            state = RefreshState.None
            header.onStateChanged(state)
            noMoreData = false
            footer.onStateChanged(RefreshState.None)
        }
    }

    fun finishLoadMore() = apply {
        if (state == RefreshState.Loading) {
            state = RefreshState.None
            val footerHeight = footer.view.height
            footer.onStateChanged(state)
            // The rows added under the footer are brought into view once the adapter has them.
            if (scrollContentWhenLoaded) content?.let { c -> c.post { c.scrollBy(0, footerHeight) } }
        }
    }

    fun finishLoadMoreWithNoMoreData() = apply {
        finishLoadMore()
        noMoreData = true
        onContentScrolled()
    }

    private fun onContentScrolled() {
        val c = content ?: return
        val atEnd = !c.canScrollVertically(1) && c.canScrollVertically(-1)
        if (noMoreData) {
            footer.onStateChanged(if (atEnd) RefreshState.NoMoreData else RefreshState.None)
        } else if (atEnd && state == RefreshState.None) {
            val listener = loadMoreListener ?: return
            state = RefreshState.Loading
            footer.onStateChanged(state)
            listener.onLoadMore(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; pulling = false }
            MotionEvent.ACTION_MOVE -> pulling = state == RefreshState.None && ev.y - downY > touchSlop &&
                    content?.canScrollVertically(-1) == false
        }
        return pulling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A pull here only switches the header between its two pull texts; neither content nor
        // header follows the finger, whereas the library drags the content down with the header.
        if (!pulling) return super.onTouchEvent(ev)
        val released = ev.y - downY > pullTrigger
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> header.onStateChanged(
                    if (released) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                header.onStateChanged(RefreshState.None)
                // The refresh listener is called at once here, while the library first animates
                // the header into its refreshing position.
                if (released && ev.actionMasked == MotionEvent.ACTION_UP) autoRefresh()
            }
        }
        return true
    }

    companion object {
        private var headerCreator: DefaultRefreshHeaderCreator? = null
        private var footerCreator: DefaultRefreshFooterCreator? = null

        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) { headerCreator = creator }

        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) { footerCreator = creator }
    }
}
