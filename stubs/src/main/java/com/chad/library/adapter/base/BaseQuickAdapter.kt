// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseQuickAdapter): a RecyclerView adapter over a data list and one item layout, with an empty view, item clicks and a load animation (rows slide in from the bottom, the type the app asks for).
package com.chad.library.adapter.base

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(@LayoutRes private val layoutResId: Int, data: List<T>? = null) :
        RecyclerView.Adapter<K>() {
    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    protected var mData: List<T> = data ?: ArrayList()
    private var emptyLayout: FrameLayout? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var animated = false
    private var lastAnimatedPosition = -1

    // The library is Java, so subclasses override convert with or without nullable types; both forms are called.
    protected open fun convert(helper: K, item: T) {}

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("convertNullable")
    protected open fun convert(helper: K?, item: T?) {}

    fun setNewData(data: List<T>?) {
        mData = data ?: ArrayList()
        lastAnimatedPosition = -1
        notifyDataSetChanged()
    }

    /** Shown as the only row while the data list is empty. */
    fun setEmptyView(emptyView: View) {
        val layout = emptyLayout ?: FrameLayout(emptyView.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        emptyLayout = layout
        layout.removeAllViews()
        layout.addView(emptyView, emptyView.layoutParams
                ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        notifyDataSetChanged()
    }

    /** Each row slides in once. */
    fun openLoadAnimation(animationType: Int) {
        // The animationType argument is ignored, so rows always slide in from the bottom over 300
        // ms, whereas the library chooses the animation, such as alpha, scale or slide, by that
        // type.
        animated = true
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    private fun showsEmpty() = mData.isEmpty() && emptyLayout != null

    override fun getItemCount() = if (showsEmpty()) 1 else mData.size

    override fun getItemViewType(position: Int) = if (showsEmpty()) EMPTY_VIEW else 0

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        if (viewType == EMPTY_VIEW) {
            val layout = emptyLayout!!
            (layout.parent as? ViewGroup)?.removeView(layout)
            return BaseViewHolder(layout) as K
        }
        val holder = BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) as K
        holder.itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType == EMPTY_VIEW) return
        val item = mData[position]
        convert(holder, item)
        convert(holder as K?, item as T?)
    }

    override fun onViewAttachedToWindow(holder: K) {
        super.onViewAttachedToWindow(holder)
        val position = holder.layoutPosition
        if (!animated || holder.itemViewType == EMPTY_VIEW || position <= lastAnimatedPosition) return
        lastAnimatedPosition = position
        val view = holder.itemView
        view.translationY = (view.parent as View).height.toFloat()
        view.animate().translationY(0f).setDuration(300).start()
    }

    private companion object {
        const val EMPTY_VIEW = 0x555
    }
}
