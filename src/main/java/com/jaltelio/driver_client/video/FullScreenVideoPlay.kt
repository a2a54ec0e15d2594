/*
 * Plays one vehicle camera channel full screen as an FLV live stream through TXLivePlayer, and
 * asks a video backend through RetrofitManager to start or pause sending that channel. onCreate
 * reads the vehicle, device and channel extras, sets the header label, wires the buttons and
 * starts playback right away. The player listener sets isPlaying1, the loading overlay and the
 * play icon, and the button handlers read that flag. Pausing the screen sends the pause command,
 * and onDestroy stops the player and releases its view.
 */
package com.jaltelio.driver_client.video

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.utils.RetrofitManager
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePlayer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_full_screen.*

class FullScreenVideoPlay : BaseActivity() {
    private var startPlay: Disposable? = null
    private var pausePlay: Disposable? = null
    // Becomes true only on PLAY_EVT_PLAY_BEGIN and false on a loading event or a user stop, so the
    // refresh button does nothing while the stream is running.
    private var isPlaying1 = false
    private var vehNo = ""
    private var vehSelfNo = ""
    private var deviceNo = ""
    private var channel = ""

    // Lazy, so the player is built with this activity on first use in initVideoView.
    private val mLivePlayer1: TXLivePlayer by lazy {
        TXLivePlayer(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_video_full_screen)
        initShowDefaultView()
    }

    private fun initShowDefaultView() {
        // The launching intent must carry vehNo, deviceNo and channel, because assigning a missing
        // extra to these non-null fields throws; only vehSelfNo falls back to an empty string.
        vehNo = intent.getStringExtra("vehNo")
        vehSelfNo = intent.getStringExtra("vehSelfNo") ?: ""
        deviceNo = intent.getStringExtra("deviceNo")
        channel = intent.getStringExtra("channel")
        // For example, vehNo "A1" with vehSelfNo "7" shows "A1 | 7", while an empty self number
        // shows just "A1".
        if (TextUtils.isEmpty(vehSelfNo)) {
            tvVehNo1.text = vehNo
        } else {
            tvVehNo1.text = vehNo + " | " + vehSelfNo
        }
        img_back.setOnClickListener { onBackPressed() }
        initVideoView()
    }

    private fun initVideoView() {
        // The view, listener and render mode are set before the first startPlay at the end of this
        // method.
        mLivePlayer1.setPlayerView(tXCloudVideoView1)
        mLivePlayer1.setPlayListener(playListener1)
        mLivePlayer1.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        imgRefresh1.setOnClickListener {
            if (isPlaying1) {
                return@setOnClickListener
            }
            mLivePlayer1.resume()
            lay_loading1.visibility = View.VISIBLE
            mLivePlayer1.startPlay(getUrl(channel), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
            sendPlayCMD(deviceNo, channel)
        }
        imgPlay1.setOnClickListener {
            if (isPlaying1) {
                // No stop event is handled by the listener, so the flag and icon are reset here
                // before the backend is told to pause.
                mLivePlayer1.stopPlay(false)
                imgPlay1.setImageResource(R.mipmap.img_video_start)
                isPlaying1 = false
                sendPauseCMD(deviceNo, channel)
            } else {
                mLivePlayer1.resume()
                lay_loading1.visibility = View.VISIBLE
                mLivePlayer1.startPlay(getUrl(channel), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                sendPlayCMD(deviceNo, channel)
            }
        }
        imgFull1.setOnClickListener {
            onBackPressed()
        }
        // The start command and the stream request are both issued at launch, and neither waits
        // for the other.
        sendPlayCMD(deviceNo, channel)
        mLivePlayer1.startPlay(getUrl(channel), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
    }

    private val playListener1 = object : ITXLivePlayListener {
        /** Shows or hides the loading view and updates the play button on player events */
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                    lay_loading1.visibility = View.GONE
                    isPlaying1 = true
                    imgPlay1.setImageResource(R.mipmap.img_video_stop)
                }
                // Buffering counts as not playing, so the play button restarts the stream instead
                // of stopping it.
                TXLiveConstants.PLAY_EVT_PLAY_LOADING -> {
                    lay_loading1.visibility = View.VISIBLE
                    isPlaying1 = false
                    imgPlay1.setImageResource(R.mipmap.img_video_start)
                }
            }
        }

        override fun onNetStatus(status: Bundle?) {}
    }

    private fun getUrl(channel: String): String {
        // For example, deviceNo "12" and channel "3" give ".../video/012-3", with the literal "0"
        // before the device number.
        return "http://video.example:7777/video/0" + deviceNo + "-" + channel
    }

    private fun sendPlayCMD(deviceNo: String, channel: String) {
        // Success and error results are both ignored, and each call replaces the previous
        // subscription kept in startPlay.
        startPlay = RetrofitManager.apiVideoHelper.sendPlayCMD(deviceNo, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {

                })
    }

    private fun sendPauseCMD(deviceNo: String, channel: String) {
        pausePlay = RetrofitManager.apiVideoHelper.sendPauseCMD(deviceNo, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {

                })
    }

    override fun onPause() {
        super.onPause()
        // Sent on every pause, even when nothing is playing. The local player is not stopped here.
        sendPauseCMD(deviceNo, channel)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the most recent pause subscription is disposed.
        pausePlay?.dispose()
        mLivePlayer1.stopPlay(false)
        tXCloudVideoView1.onDestroy()
    }
}
