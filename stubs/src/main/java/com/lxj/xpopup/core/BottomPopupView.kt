// Stand-in for the XPopup library (com.lxj.xpopup.core.BottomPopupView): a popup at the bottom of the screen, full width.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

open class BottomPopupView(context: Context) : BasePopupView(context, Gravity.BOTTOM)
