// Stand-in for the XPopup library (com.lxj.xpopup.interfaces.OnConfirmListener): told when the confirm button is tapped.
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}
