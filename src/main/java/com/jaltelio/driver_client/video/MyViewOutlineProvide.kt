package com.jaltelio.driver_client.video

import android.graphics.Outline
import android.graphics.Rect
import android.support.annotation.RequiresApi
import android.view.View
import android.view.ViewOutlineProvider

/**
 * ViewOutlineProvider exists only from API 21.
 */
@RequiresApi(21)
class MyViewOutlineProvide(private var mRadius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        //Return a Rect defining the view's outline for shadow casting,
        //and an alpha value for that outline
        if (view != null) {
            val mRect = Rect()
            view.getGlobalVisibleRect(mRect)
            // Local bounds at (0,0), so the rounded outline follows the view's size, not its
            // screen position.
            val selfRect = Rect(0, 0, view.width, view.height)
            outline?.setRoundRect(selfRect, mRadius)
        }
    }
}
