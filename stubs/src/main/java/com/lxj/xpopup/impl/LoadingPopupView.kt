// Stand-in for the XPopup library (com.lxj.xpopup.impl.LoadingPopupView): a centred loading popup; the bound layout's tv_title shows the title.
package com.lxj.xpopup.impl

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView

class LoadingPopupView(context: Context, private val title: CharSequence?) : CenterPopupView(context) {
    private var bindLayoutId = 0

    fun bindLayout(layoutId: Int) = apply { bindLayoutId = layoutId }

    override fun getImplLayoutId() = bindLayoutId

    override fun onCreate() {
        super.onCreate()
        if (title != null) findViewNamed<TextView>("tv_title")?.text = title
    }
}
