// Stand-in for the Tencent LiteAV render view (com.tencent.rtmp.ui): an empty FrameLayout; nothing is rendered, so the rotation is ignored.
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setRenderRotation(rotation: Int) {}

    fun onDestroy() = removeAllViews()
}
