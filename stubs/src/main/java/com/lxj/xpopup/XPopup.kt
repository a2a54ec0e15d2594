// Stand-in for the XPopup library (com.lxj.xpopup.XPopup): the Builder that takes popup options and makes loading, confirm and custom popups.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class XPopup {
    class Builder(private val context: Context) {
        private val popupInfo = PopupInfo()

        fun maxHeight(maxHeight: Int) = apply { popupInfo.maxHeight = maxHeight }

        fun isRequestFocus(isRequestFocus: Boolean) = apply { popupInfo.isRequestFocus = isRequestFocus }

        /**
         * Until bindLayout gives it a layout, this popup inflates nothing and shows empty, whereas
         * the library falls back to its own loading layout.
         */
        fun asLoading(title: CharSequence?) = LoadingPopupView(context, title).also { it.popupInfo = popupInfo }

        fun asConfirm(title: CharSequence?, content: CharSequence?, cancelBtnText: CharSequence?, confirmBtnText: CharSequence?,
                      confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?, isHideCancel: Boolean) =
                ConfirmPopupView(context, title, content, cancelBtnText, confirmBtnText, confirmListener, cancelListener,
                        isHideCancel).also { it.popupInfo = popupInfo }

        fun asCustom(popupView: BasePopupView): BasePopupView = popupView.also { it.popupInfo = popupInfo }
    }
}
