// Stand-in for the XPopup library (com.lxj.xpopup.impl.ConfirmPopupView): a centred confirm popup filling the bound layout's tv_title, tv_content, tv_cancel and tv_confirm.
package com.lxj.xpopup.impl

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class ConfirmPopupView(context: Context, private val title: CharSequence?, private val content: CharSequence?,
                       private val cancelText: CharSequence?, private val confirmText: CharSequence?,
                       private val confirmListener: OnConfirmListener?, private val cancelListener: OnCancelListener?,
                       private val isHideCancel: Boolean) : CenterPopupView(context) {
    private var bindLayoutId = 0

    fun bindLayout(layoutId: Int) = apply { bindLayoutId = layoutId }

    /**
     * With no bindLayout this gives 0, so nothing is inflated and the popup is empty, whereas the
     * library falls back to its own confirm layout.
     */
    override fun getImplLayoutId() = bindLayoutId

    override fun onCreate() {
        super.onCreate()
        text("tv_title", title)
        text("tv_content", content)
        text("tv_cancel", cancelText)?.run {
            visibility = if (isHideCancel) GONE else VISIBLE
            setOnClickListener { cancelListener?.onCancel(); dismiss() }
        }
        text("tv_confirm", confirmText)?.setOnClickListener { confirmListener?.onConfirm(); dismiss() }
    }

    private fun text(name: String, value: CharSequence?) =
            findViewNamed<TextView>(name)?.also { if (value != null) it.text = value }
}
