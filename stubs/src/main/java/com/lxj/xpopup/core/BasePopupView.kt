// Stand-in for the XPopup library (com.lxj.xpopup.core.BasePopupView): a popup shown in a Dialog; its impl layout is inflated on the first show, then onCreate, and onShow/onDismiss on each show and dismiss.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

internal class PopupInfo {
    var maxHeight = 0
    var isRequestFocus = true
}

abstract class BasePopupView(context: Context, private val popupGravity: Int) : FrameLayout(context) {
    internal var popupInfo = PopupInfo()
    private var dialog: Dialog? = null
    private var created = false

    val popupContentView: View get() = getChildAt(0)

    protected open fun getImplLayoutId() = 0

    protected open fun onCreate() {}

    protected open fun onShow() {}

    protected open fun onDismiss() {}

    fun show(): BasePopupView {
        if (dialog != null) return this
        if (!created) {
            created = true
            if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
            onCreate()
        }
        val d = object : Dialog(context) {
            // Back, an outside tap and dismiss() all end here.
            override fun dismiss() {
                super.dismiss()
                if (this@BasePopupView.dialog === this) {
                    this@BasePopupView.dialog = null
                    this@BasePopupView.onDismiss()
                }
            }
        }
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        (parent as? ViewGroup)?.removeView(this)
        d.setContentView(this)
        d.window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(popupGravity)
            setLayout(if (popupGravity == Gravity.BOTTOM) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // Without focus the popup leaves the input method to the window below.
            if (!popupInfo.isRequestFocus) addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        dialog = d
        d.show()
        onShow()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val max = popupInfo.maxHeight
        val size = MeasureSpec.getSize(heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, if (max <= 0) heightMeasureSpec else MeasureSpec.makeMeasureSpec(
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) max else minOf(max, size), MeasureSpec.AT_MOST))
    }

    /** The view of the bound layout with the given id name, or null. */
    internal fun <T : View> findViewNamed(name: String): T? =
            findViewById(resources.getIdentifier(name, "id", context.packageName))
}
