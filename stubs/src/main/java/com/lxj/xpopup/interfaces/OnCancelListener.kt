// Stand-in for the XPopup library (com.lxj.xpopup.interfaces.OnCancelListener): told when the cancel button is tapped.
package com.lxj.xpopup.interfaces

fun interface OnCancelListener {
    fun onCancel()
}
