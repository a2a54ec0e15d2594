// Stand-in for the Tencent LiteAV render view (com.tencent.rtmp.ui): an empty FrameLayout that keeps the render rotation.
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var renderRotation = 0
        private set

    fun setRenderRotation(rotation: Int) {
        renderRotation = rotation
    }

    fun onDestroy() = removeAllViews()
}
