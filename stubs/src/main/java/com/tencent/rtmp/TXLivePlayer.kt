// Stand-in for the Tencent LiteAV player (com.tencent.rtmp): no stream is pulled or rendered (view and render mode are ignored); play events go to the listener on the main thread.
package com.tencent.rtmp

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.tencent.rtmp.ui.TXCloudVideoView

interface ITXLivePlayListener {
    fun onPlayEvent(event: Int, param: Bundle?)
    fun onNetStatus(status: Bundle?)
}

object TXLiveConstants {
    const val PLAY_EVT_PLAY_BEGIN = 2004
    const val PLAY_EVT_PLAY_LOADING = 2007
    const val PLAY_ERR_NET_DISCONNECT = -2301
    const val RENDER_MODE_ADJUST_RESOLUTION = 1
    const val RENDER_ROTATION_PORTRAIT = 0
    const val RENDER_ROTATION_LANDSCAPE = 270
}

class TXLivePlayer(context: Context) {
    companion object {
        const val PLAY_TYPE_LIVE_FLV = 1
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: ITXLivePlayListener? = null
    private var session = 0
    private var playing = false

    fun setPlayerView(view: TXCloudVideoView?) {}

    fun setPlayListener(listener: ITXLivePlayListener?) {
        this.listener = listener
    }

    fun setRenderMode(mode: Int) {}

    fun startPlay(url: String, type: Int): Int {
        val s = ++session
        playing = true
        report(s, TXLiveConstants.PLAY_EVT_PLAY_LOADING)
        report(s, TXLiveConstants.PLAY_EVT_PLAY_BEGIN)
        return 0
    }

    fun stopPlay(clearLastFrame: Boolean): Int {
        if (playing) {
            playing = false
            report(++session, TXLiveConstants.PLAY_ERR_NET_DISCONNECT)
        }
        return 0
    }

    fun resume() {}

    // Events of a session that a later start or stop replaced are dropped.
    private fun report(s: Int, event: Int) {
        handler.post { if (s == session) listener?.onPlayEvent(event, Bundle()) }
    }
}
