/*
 * Shows up to six live FLV streams from one vehicle device at once, each channel with its own
 * TXLivePlayer, video view, loading overlay, play button and full-screen button. The device number
 * and vehicle labels arrive as Intent extras; onCreate binds players to views, sizes the stacked
 * containers and asks the backend for channel names, which decide whether slots 5 and 6 stay
 * visible. Playback follows the activity lifecycle: onResume asks the backend to push every
 * channel and opens all six streams, and onPause stops them and sends pause commands. The
 * isPlayingN flags are shared by the click handlers, the player listeners and onPause, and all
 * three keep each flag and its button icon in step.
 */
package com.jaltelio.driver_client.video

import android.os.Bundle
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.model.ChannelModel
import com.jaltelio.driver_client.utils.RetrofitManager
import com.jaltelio.driver_client.utils.ScreenUtils
import com.jaltelio.driver_client.utils.StringUtils
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLiveConstants.PLAY_ERR_NET_DISCONNECT
import com.tencent.rtmp.TXLiveConstants.PLAY_EVT_PLAY_BEGIN
import com.tencent.rtmp.TXLiveConstants.PLAY_EVT_PLAY_LOADING
import com.tencent.rtmp.TXLivePlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_play.*

class VideoPlayActivity : BaseActivity() {

    // Set from the channel-name response in showChannels; only the values 4 and 6 change the tile
    // labels and visibility there, so any other count leaves the default views as they are.
    private var channelNumber = 0
    // True only between the player's PLAY_EVT_PLAY_BEGIN event and the next loading event,
    // disconnect, user stop or onPause. The play and refresh buttons for channel 1 read it to
    // choose between stopping and (re)starting, and the flags for channels 2 to 6 follow the same
    // rule.
    private var isPlaying1 = false
    private var isPlaying2 = false
    private var isPlaying3 = false
    private var isPlaying4 = false
    private var isPlaying5 = false
    private var isPlaying6 = false
    // Holds only the most recent pause request, because each sendPauseCMD call overwrites it;
    // onDestroy can therefore dispose at most that last one.
    private var pausePlay: Disposable? = null
    // Holds only the latest play-command subscription and is replaced on every sendPlayCMD call.
    private var startPlay: Disposable? = null
    // Subscription for the single channel-name request made in initShowDefaultView; disposing it
    // in onDestroy stops a late response from reaching showChannels.
    private var channelNames: Disposable? = null
    // Filled from the Intent extras in initShowDefaultView and passed unchanged to
    // FullScreenVideoPlay; deviceNo also goes into every stream URL and backend command.
    private var vehNo = ""
    private var vehSelfNo = ""
    private var deviceNo = ""

    // Created lazily on first access, which happens in initVideoView during onCreate. The digit in
    // each name ties the player to the video view, listener, flag and buttons with the same digit.
    private val mLivePlayer1: TXLivePlayer by lazy { TXLivePlayer(this) }
    private val mLivePlayer2: TXLivePlayer by lazy { TXLivePlayer(this) }
    private val mLivePlayer3: TXLivePlayer by lazy { TXLivePlayer(this) }
    private val mLivePlayer4: TXLivePlayer by lazy { TXLivePlayer(this) }
    private val mLivePlayer5: TXLivePlayer by lazy { TXLivePlayer(this) }
    private val mLivePlayer6: TXLivePlayer by lazy { TXLivePlayer(this) }

    // Keeps channel 1's overlay, flag and icon in line with player events: begin hides the spinner
    // and shows the stop icon, loading shows the spinner, and a disconnect hides it. Any other
    // event code is ignored.
    private val playListener1 = object : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                PLAY_EVT_PLAY_BEGIN  -> {
                    lay_loading1.visibility = View.GONE
                    isPlaying1 = true
                    imgPlay1.setImageResource(R.mipmap.img_video_stop)
                }

                // After a disconnect the flag is false, so the next tap on play or refresh
                // restarts the stream instead of stopping it.
                PLAY_ERR_NET_DISCONNECT -> {
                    lay_loading1.visibility = View.GONE
                    isPlaying1 = false
                    imgPlay1.setImageResource(R.mipmap.img_video_start)
                }
                // Buffering also counts as not playing, so a tap during loading starts the stream
                // again rather than stopping it.
                PLAY_EVT_PLAY_LOADING -> {
                    lay_loading1.visibility = View.VISIBLE
                    isPlaying1 = false
                    imgPlay1.setImageResource(R.mipmap.img_video_start)
                }
            }
        }
        // Network statistics are not used.
        override fun onNetStatus(status: Bundle?) {}
    }

    // Same event mapping as playListener1, applied to channel 2's overlay, flag and icon.
    private val playListener2 = object : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                PLAY_EVT_PLAY_BEGIN  -> {
                    lay_loading2.visibility = View.GONE
                    isPlaying2 = true
                    imgPlay2.setImageResource(R.mipmap.img_video_stop)
                }

                PLAY_ERR_NET_DISCONNECT -> {
                    lay_loading2.visibility = View.GONE
                    isPlaying2 = false
                    imgPlay2.setImageResource(R.mipmap.img_video_start)
                }
                PLAY_EVT_PLAY_LOADING -> {
                    lay_loading2.visibility = View.VISIBLE
                    isPlaying2 = false
                    imgPlay2.setImageResource(R.mipmap.img_video_start)
                }
            }
        }
        override fun onNetStatus(status: Bundle?) {}
    }

    // Same event mapping as playListener1, for channel 3.
    private val playListener3 = object : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                PLAY_EVT_PLAY_BEGIN  -> {
                    lay_loading3.visibility = View.GONE
                    isPlaying3 = true
                    imgPlay3.setImageResource(R.mipmap.img_video_stop)
                }

                PLAY_ERR_NET_DISCONNECT -> {
                    lay_loading3.visibility = View.GONE
                    isPlaying3 = false
                    imgPlay3.setImageResource(R.mipmap.img_video_start)
                }
                PLAY_EVT_PLAY_LOADING -> {
                    lay_loading3.visibility = View.VISIBLE
                    isPlaying3 = false
                    imgPlay3.setImageResource(R.mipmap.img_video_start)
                }
            }
        }
        override fun onNetStatus(status: Bundle?) {}
    }

    // Same event mapping as playListener1, for channel 4.
    private val playListener4 = object : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                PLAY_EVT_PLAY_BEGIN  -> {
                    lay_loading4.visibility = View.GONE
                    isPlaying4 = true
                    imgPlay4.setImageResource(R.mipmap.img_video_stop)
                }

                PLAY_ERR_NET_DISCONNECT -> {
                    lay_loading4.visibility = View.GONE
                    isPlaying4 = false
                    imgPlay4.setImageResource(R.mipmap.img_video_start)
                }
                PLAY_EVT_PLAY_LOADING -> {
                    lay_loading4.visibility = View.VISIBLE
                    isPlaying4 = false
                    imgPlay4.setImageResource(R.mipmap.img_video_start)
                }
            }
        }
        override fun onNetStatus(status: Bundle?) {}
    }

    // Same event mapping as playListener1, for channel 5.
    private val playListener5 = object : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                PLAY_EVT_PLAY_BEGIN  -> {
                    lay_loading5.visibility = View.GONE
                    isPlaying5 = true
                    imgPlay5.setImageResource(R.mipmap.img_video_stop)
                }

                PLAY_ERR_NET_DISCONNECT -> {
                    lay_loading5.visibility = View.GONE
                    isPlaying5 = false
                    imgPlay5.setImageResource(R.mipmap.img_video_start)
                }
                PLAY_EVT_PLAY_LOADING -> {
                    lay_loading5.visibility = View.VISIBLE
                    isPlaying5 = false
                    imgPlay5.setImageResource(R.mipmap.img_video_start)
                }
            }
        }
        override fun onNetStatus(status: Bundle?) {}
    }

    // Same event mapping as playListener1, for channel 6.
    private val playListener6 = object : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                PLAY_EVT_PLAY_BEGIN  -> {
                    lay_loading6.visibility = View.GONE
                    isPlaying6 = true
                    imgPlay6.setImageResource(R.mipmap.img_video_stop)
                }

                PLAY_ERR_NET_DISCONNECT -> {
                    lay_loading6.visibility = View.GONE
                    isPlaying6 = false
                    imgPlay6.setImageResource(R.mipmap.img_video_start)
                }
                PLAY_EVT_PLAY_LOADING -> {
                    lay_loading6.visibility = View.VISIBLE
                    isPlaying6 = false
                    imgPlay6.setImageResource(R.mipmap.img_video_start)
                }
            }
        }
        override fun onNetStatus(status: Bundle?) {}
    }

    // Keeps the screen on while monitoring and draws under a translucent status bar, and onDestroy
    // clears the keep-screen-on flag again. initShowDefaultView has to run after setContentView
    // because it reaches the views of the inflated layout through synthetic properties.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_video_play)
        initShowDefaultView()
    }

    // Reads the extras, starts the channel-name request, writes the vehicle label into all six
    // tiles, then binds the players and sizes the containers for the stacked layout. Of the three
    // extras, only vehSelfNo falls back to an empty string when it is missing.
    private fun initShowDefaultView() {
        tv_title.setText("视频监控")
        tv_back.setVisibility(View.VISIBLE)
        tv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }

        })
        vehNo = intent.getStringExtra("vehNo")
        vehSelfNo = intent.getStringExtra("vehSelfNo") ?: ""
        deviceNo = intent.getStringExtra("deviceNo")
        // The request is asynchronous and its result reaches showChannels later on the main
        // thread, so the labels and layout below are set before the channel names are known.
        getChannelNamesFromDeviceNo(deviceNo)

        if (TextUtils.isEmpty(vehSelfNo)) { // 自编号为空时
            tvVehNo1.setText(vehNo)
            tvVehNo2.setText(vehNo)
            tvVehNo3.setText(vehNo)
            tvVehNo4.setText(vehNo)
            tvVehNo5.setText(vehNo)
            tvVehNo6.setText(vehNo)
        } else {
            // For example, vehNo "A1" and vehSelfNo "7" give the label "A1 | 7" on every tile.
            tvVehNo1.setText("$vehNo | $vehSelfNo")
            tvVehNo2.setText("$vehNo | $vehSelfNo")
            tvVehNo3.setText("$vehNo | $vehSelfNo")
            tvVehNo4.setText("$vehNo | $vehSelfNo")
            tvVehNo5.setText("$vehNo | $vehSelfNo")
            tvVehNo6.setText("$vehNo | $vehSelfNo")
        }

        initVideoView()
        // Passing false selects the stacked layout, in which every container gets the same
        // computed height.
        setVideoViewLayout(false)
    }

    // Binds each player to its view and listener, sets the render mode, and installs the refresh,
    // play and full-screen handlers for each channel. Each handler passes its channel number as a
    // string literal to both getUrl and the backend commands.
    private fun initVideoView() {
        mLivePlayer1.setPlayerView(tXCloudVideoView1)
        mLivePlayer2.setPlayerView(tXCloudVideoView2)
        mLivePlayer3.setPlayerView(tXCloudVideoView3)
        mLivePlayer4.setPlayerView(tXCloudVideoView4)
        mLivePlayer5.setPlayerView(tXCloudVideoView5)
        mLivePlayer6.setPlayerView(tXCloudVideoView6)

        // Listeners are attached here in onCreate, before onResume first starts playback, so the
        // first begin or loading event already updates the overlay.
        mLivePlayer1.setPlayListener(playListener1)
        mLivePlayer2.setPlayListener(playListener2)
        mLivePlayer3.setPlayListener(playListener3)
        mLivePlayer4.setPlayListener(playListener4)
        mLivePlayer5.setPlayListener(playListener5)
        mLivePlayer6.setPlayListener(playListener6)

        mLivePlayer1.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        mLivePlayer2.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        mLivePlayer3.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        mLivePlayer4.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        mLivePlayer5.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        mLivePlayer6.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)

        // Refresh does nothing while the channel plays. Otherwise it resumes the player, shows the
        // spinner, reopens the stream and asks the backend to push the channel again; the spinner
        // stays until the listener sees begin or disconnect. Refresh buttons 2 to 6 repeat this
        // for their own channel.
        imgRefresh1.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying1) return
                mLivePlayer1.resume()
                lay_loading1.visibility = View.VISIBLE
                mLivePlayer1.startPlay(getUrl("1"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                sendPlayCMD(deviceNo, "1")
            }
        })

        imgRefresh2.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying2) return
                mLivePlayer2.resume()
                lay_loading2.visibility = View.VISIBLE
                mLivePlayer2.startPlay(getUrl("2"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                sendPlayCMD(deviceNo, "2")
            }
        })

        imgRefresh3.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying3) return
                mLivePlayer3.resume()
                lay_loading3.visibility = View.VISIBLE
                mLivePlayer3.startPlay(getUrl("3"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                sendPlayCMD(deviceNo, "3")
            }
        })

        imgRefresh4.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying4) return
                mLivePlayer4.resume()
                lay_loading4.visibility = View.VISIBLE
                mLivePlayer4.startPlay(getUrl("4"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                sendPlayCMD(deviceNo, "4")
            }
        })

        imgRefresh5.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying5) return
                mLivePlayer5.resume()
                lay_loading5.visibility = View.VISIBLE
                mLivePlayer5.startPlay(getUrl("5"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                sendPlayCMD(deviceNo, "5")
            }
        })

        imgRefresh6.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying6) return
                mLivePlayer6.resume()
                lay_loading6.visibility = View.VISIBLE
                mLivePlayer6.startPlay(getUrl("6"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                sendPlayCMD(deviceNo, "6")
            }
        })

        // Toggle for channel 1. When playing, it stops locally, flips the icon and flag at once
        // without waiting for a player event, and tells the backend to pause. Otherwise it starts
        // the channel the same way the refresh button does. Play buttons 2 to 6 follow the same
        // pattern.
        imgPlay1.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying1) {
                    mLivePlayer1.stopPlay(false)
                    imgPlay1.setImageResource(R.mipmap.img_video_start)
                    isPlaying1 = false
                    sendPauseCMD(deviceNo, "1")
                } else {
                    // The flag is not set here; it becomes true only when playListener1 receives
                    // PLAY_EVT_PLAY_BEGIN.
                    mLivePlayer1.resume()
                    lay_loading1.visibility = View.VISIBLE
                    mLivePlayer1.startPlay(getUrl("1"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                    sendPlayCMD(deviceNo, "1")
                }
            }
        })

        imgPlay2.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying2) {
                    mLivePlayer2.stopPlay(false)
                    imgPlay2.setImageResource(R.mipmap.img_video_start)
                    isPlaying2 = false
                    sendPauseCMD(deviceNo, "2")
                } else {
                    mLivePlayer2.resume()
                    lay_loading2.visibility = View.VISIBLE
                    mLivePlayer2.startPlay(getUrl("2"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                    sendPlayCMD(deviceNo, "2")
                }
            }
        })

        imgPlay3.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying3) {
                    mLivePlayer3.stopPlay(false)
                    imgPlay3.setImageResource(R.mipmap.img_video_start)
                    isPlaying3 = false
                    sendPauseCMD(deviceNo, "3")
                } else {
                    mLivePlayer3.resume()
                    lay_loading3.visibility = View.VISIBLE
                    mLivePlayer3.startPlay(getUrl("3"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                    sendPlayCMD(deviceNo, "3")
                }
            }
        })

        imgPlay4.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying4) {
                    mLivePlayer4.stopPlay(false)
                    imgPlay4.setImageResource(R.mipmap.img_video_start)
                    isPlaying4 = false
                    sendPauseCMD(deviceNo, "4")
                } else {
                    mLivePlayer4.resume()
                    lay_loading4.visibility = View.VISIBLE
                    mLivePlayer4.startPlay(getUrl("4"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                    sendPlayCMD(deviceNo, "4")
                }
            }
        })

        imgPlay5.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying5) {
                    mLivePlayer5.stopPlay(false)
                    imgPlay5.setImageResource(R.mipmap.img_video_start)
                    isPlaying5 = false
                    sendPauseCMD(deviceNo, "5")
                } else {
                    mLivePlayer5.resume()
                    lay_loading5.visibility = View.VISIBLE
                    mLivePlayer5.startPlay(getUrl("5"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                    sendPlayCMD(deviceNo, "5")
                }
            }
        })

        imgPlay6.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying6) {
                    mLivePlayer6.stopPlay(false)
                    imgPlay6.setImageResource(R.mipmap.img_video_start)
                    isPlaying6 = false
                    sendPauseCMD(deviceNo, "6")
                } else {
                    mLivePlayer6.resume()
                    lay_loading6.visibility = View.VISIBLE
                    mLivePlayer6.startPlay(getUrl("6"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                    sendPlayCMD(deviceNo, "6")
                }
            }
        })

        // Opens channel 1 in FullScreenVideoPlay with the same vehicle and device extras plus the
        // channel string, first sending a pause command if this channel is playing. When the new
        // activity covers this one, onPause also stops every local player.
        imgFull1.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if (isPlaying1) sendPauseCMD(deviceNo, "1")
                val intent = Intent(this@VideoPlayActivity, FullScreenVideoPlay::class.java)
                intent.putExtra("vehNo", vehNo)
                intent.putExtra("vehSelfNo", vehSelfNo)
                intent.putExtra("deviceNo", deviceNo)
                intent.putExtra("channel", "1")
                startActivity(intent)
            }
        })

        // Same extras as imgFull1 with channel "2"; the pause commands for this channel come from
        // onPause when the new activity covers this one.
        imgFull2.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@VideoPlayActivity, FullScreenVideoPlay::class.java)
                intent.putExtra("vehNo", vehNo)
                intent.putExtra("vehSelfNo", vehSelfNo)
                intent.putExtra("deviceNo", deviceNo)
                intent.putExtra("channel", "2")
                startActivity(intent)
            }
        })

        // Same as imgFull2 with channel "3".
        imgFull3.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@VideoPlayActivity, FullScreenVideoPlay::class.java)
                intent.putExtra("vehNo", vehNo)
                intent.putExtra("vehSelfNo", vehSelfNo)
                intent.putExtra("deviceNo", deviceNo)
                intent.putExtra("channel", "3")
                startActivity(intent)
            }
        })

        // Same as imgFull2 with channel "4".
        imgFull4.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@VideoPlayActivity, FullScreenVideoPlay::class.java)
                intent.putExtra("vehNo", vehNo)
                intent.putExtra("vehSelfNo", vehSelfNo)
                intent.putExtra("deviceNo", deviceNo)
                intent.putExtra("channel", "4")
                startActivity(intent)
            }
        })

        // Same as imgFull2 with channel "5".
        imgFull5.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@VideoPlayActivity, FullScreenVideoPlay::class.java)
                intent.putExtra("vehNo", vehNo)
                intent.putExtra("vehSelfNo", vehSelfNo)
                intent.putExtra("deviceNo", deviceNo)
                intent.putExtra("channel", "5")
                startActivity(intent)
            }
        })

        // Same as imgFull2 with channel "6".
        imgFull6.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@VideoPlayActivity, FullScreenVideoPlay::class.java)
                intent.putExtra("vehNo", vehNo)
                intent.putExtra("vehSelfNo", vehSelfNo)
                intent.putExtra("deviceNo", deviceNo)
                intent.putExtra("channel", "6")
                startActivity(intent)
            }
        })
    }

    // Restarts all six channels each time the activity comes to the foreground, both on the first
    // start after onCreate and on return from FullScreenVideoPlay. The backend play commands go
    // out before the players open their URLs, and each spinner stays visible until its listener
    // reports begin or disconnect.
    override fun onResume() {
        super.onResume()
        // activity恢复
        mLivePlayer1.resume()
        mLivePlayer2.resume()
        mLivePlayer3.resume()
        mLivePlayer4.resume()
        mLivePlayer5.resume()
        mLivePlayer6.resume()

        lay_loading1.visibility = View.VISIBLE
        lay_loading2.visibility = View.VISIBLE
        lay_loading3.visibility = View.VISIBLE
        lay_loading4.visibility = View.VISIBLE
        lay_loading5.visibility = View.VISIBLE
        lay_loading6.visibility = View.VISIBLE

        // The commands are fire-and-forget; each call replaces startPlay, so after this block it
        // refers to the channel 6 request.
        sendPlayCMD(deviceNo, "1")
        sendPlayCMD(deviceNo, "2")
        sendPlayCMD(deviceNo, "3")
        sendPlayCMD(deviceNo, "4")
        sendPlayCMD(deviceNo, "5")
        sendPlayCMD(deviceNo, "6")

        mLivePlayer1.startPlay(getUrl("1"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
        mLivePlayer2.startPlay(getUrl("2"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
        mLivePlayer3.startPlay(getUrl("3"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
        mLivePlayer4.startPlay(getUrl("4"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
        mLivePlayer5.startPlay(getUrl("5"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
        mLivePlayer6.startPlay(getUrl("6"), TXLivePlayer.PLAY_TYPE_LIVE_FLV)
    }

    // Stops every stream, resets all flags and icons, then sends pause commands for all six
    // channels, undoing the steps of onResume. The flags and icons are reset here directly, not
    // through the listeners, so the next onResume or tap sees every channel as stopped.
    override fun onPause() {
        super.onPause()

        mLivePlayer1.stopPlay(false)
        mLivePlayer2.stopPlay(false)
        mLivePlayer3.stopPlay(false)
        mLivePlayer4.stopPlay(false)
        mLivePlayer5.stopPlay(false)
        mLivePlayer6.stopPlay(false)

        isPlaying1 = false
        isPlaying2 = false
        isPlaying3 = false
        isPlaying4 = false
        isPlaying5 = false
        isPlaying6 = false
        imgPlay1.setImageResource(R.mipmap.img_video_start)
        imgPlay2.setImageResource(R.mipmap.img_video_start)
        imgPlay3.setImageResource(R.mipmap.img_video_start)
        imgPlay4.setImageResource(R.mipmap.img_video_start)
        imgPlay5.setImageResource(R.mipmap.img_video_start)
        imgPlay6.setImageResource(R.mipmap.img_video_start)

        // After this block pausePlay holds the channel 6 request, which is the one onDestroy can
        // dispose.
        sendPauseCMD(deviceNo, "1")
        sendPauseCMD(deviceNo, "2")
        sendPauseCMD(deviceNo, "3")
        sendPauseCMD(deviceNo, "4")
        sendPauseCMD(deviceNo, "5")
        sendPauseCMD(deviceNo, "6")
    }

    // Disposes the latest pause request and the channel-name request, then stops each player
    // before releasing its video view. The keep-screen-on flag added in onCreate is cleared last.
    override fun onDestroy() {
        super.onDestroy()
        pausePlay?.dispose()
        channelNames?.dispose()
        mLivePlayer1.stopPlay(false)
        tXCloudVideoView1.onDestroy()
        mLivePlayer2.stopPlay(false)
        tXCloudVideoView2.onDestroy()
        mLivePlayer3.stopPlay(false)
        tXCloudVideoView3.onDestroy()
        mLivePlayer4.stopPlay(false)
        tXCloudVideoView4.onDestroy()
        mLivePlayer5.stopPlay(false)
        tXCloudVideoView5.onDestroy()
        mLivePlayer6.stopPlay(false)
        tXCloudVideoView6.onDestroy()
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // Fetches channel metadata for the device on the io scheduler and hands it to showChannels on
    // the main thread, because that method writes to views. Errors are only printed.
    private fun getChannelNamesFromDeviceNo(deviceNo: String) {
        channelNames = RetrofitManager.apiHelper
            .getChannelNamesFromDeviceNo(deviceNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({showChannels(it)}, {it.printStackTrace()})
    }

    // On success, it stores the channel count and splits channelNames with
    // StringUtils.stringToList. A count of 4 labels tiles 1 to 4 and hides containers 5 and 6; a
    // count of 6 labels all six and shows them. A null or empty list, or any other count, leaves
    // labels and visibility untouched.
    private fun showChannels(model: ChannelModel) {
        if (model.success) {
            val channelNames = model.data.channelNames
            channelNumber = model.data.channelNumber

            val list = StringUtils.stringToList(channelNames)
            if (list?.isNotEmpty() == true) {
                // The try catches the indexing exception thrown when the list holds fewer names
                // than the count. For example, with count 6 and four names, tiles 1 to 4 are
                // labelled, list[4] throws, and the visibility lines for containers 5 and 6 never
                // run.
                try {
                    if (channelNumber == 4) {
                        tvChannelName1.text = list[0]
                        tvChannelName2.text = list[1]
                        tvChannelName3.text = list[2]
                        tvChannelName4.text = list[3]
                        containerView5.visibility = View.GONE
                        containerView6.visibility = View.GONE
                    } else if (channelNumber == 6) {
                        tvChannelName1.text = list[0]
                        tvChannelName2.text = list[1]
                        tvChannelName3.text = list[2]
                        tvChannelName4.text = list[3]
                        tvChannelName5.text = list[4]
                        tvChannelName6.text = list[5]
                        containerView5.visibility = View.VISIBLE
                        containerView6.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // A response that is not successful leaves the full six-tile layout shown.
            containerView5.visibility = View.VISIBLE
            containerView6.visibility = View.VISIBLE
        }
    }

    // Builds the FLV URL for one channel by putting a literal 0 before deviceNo and the channel
    // after a hyphen. For deviceNo "123" and channel "2", the path ends in /video/0123-2.
    // onResume, refresh and play all use this same string.
    private fun getUrl(channel: String): String {
        return "http://stream.example:7777/video/0$deviceNo-$channel"
    }

    // Tells the backend to start pushing one channel. Success and errors are both ignored, so the
    // player's own events are the only feedback on whether the stream arrives.
    private fun sendPlayCMD(deviceNo: String, channel: String) {
        startPlay = RetrofitManager.apiVideoHelper.sendPlayCMD(deviceNo, channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {})
    }

    // Tells the backend to stop pushing one channel; as with sendPlayCMD, the result is ignored.
    private fun sendPauseCMD(deviceNo: String, channel: String) {
        pausePlay = RetrofitManager.apiVideoHelper.sendPauseCMD(deviceNo, channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {})
    }


    // Reads the current configuration rather than requestedOrientation, so it reports the
    // orientation actually applied.
    fun isFullScreen(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Requests landscape or portrait only if that orientation is not already requested, and
    // rotates the rendering of tXCloudVideoView1 to match; the other five views keep their
    // rotation.
    fun setFullScreen(isFull: Boolean) {
        if (isFull) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                tXCloudVideoView1.setRenderRotation(TXLiveConstants.RENDER_ROTATION_LANDSCAPE)
            }
        } else {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                tXCloudVideoView1.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT)
            }
        }
    }

    // Acts only on landscape and portrait; any other orientation value passes through without a
    // call.
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initHalfFullState(true)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initHalfFullState(false)
        }
    }

    private fun initHalfFullState(isFull: Boolean) {}

    // Full-screen mode hides the title bar and, through hideNavigationBar, the status bar;
    // windowed mode brings both back.
    private fun showFullScreen(isFullScreen: Boolean) {
        if (isFullScreen) {
            title_bar.visibility = View.GONE
            hideNavigationBar()
        } else {
            title_bar.visibility = View.VISIBLE
            showNavigationBar()
        }
    }

    // Despite the name, these flags concern the status bar and layout. Keeping LAYOUT_STABLE and
    // LAYOUT_FULLSCREEN while dropping SYSTEM_UI_FLAG_FULLSCREEN shows the status bar again
    // without moving the content.
    private fun showNavigationBar() {
        val window: Window = getWindow()
        val decorView: View = window.getDecorView()
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    // Adds SYSTEM_UI_FLAG_FULLSCREEN to the same layout flags that showNavigationBar uses, which
    // hides the status bar while the layout bounds stay the same, so switching between the two
    // does not resize the content.
    fun hideNavigationBar() {
        val window: Window = getWindow()
        val decorView: View = window.getDecorView()
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    // In the stacked branch every container gets one height, taken from the screen width minus
    // both side margins and scaled by 288/352. The first container adds a top margin and the last
    // a bottom margin, so the column has equal spacing at both ends.
    private fun setVideoViewLayout(isFull: Boolean) {
        // The casts need each container's parent to be a LinearLayout; any other parent type makes
        // them throw.
        val params1 = containerView1.layoutParams as LinearLayout.LayoutParams
        val params2 = containerView2.layoutParams as LinearLayout.LayoutParams
        val params3 = containerView3.layoutParams as LinearLayout.LayoutParams
        val params4 = containerView4.layoutParams as LinearLayout.LayoutParams
        val params5 = containerView5.layoutParams as LinearLayout.LayoutParams
        val params6 = containerView6.layoutParams as LinearLayout.LayoutParams

        if (isFull) {
            // Only container 1 is changed in this branch; the other five keep the params they
            // already had.
            params1.height = LinearLayout.LayoutParams.MATCH_PARENT
            // Clearing the margins lets container 1 fill its parent edge to edge.
            params1.setMargins(0, 0, 0, 0)

        } else {
            val width = ScreenUtils.getScreenWidth(this)
            val margin = ScreenUtils.dpToPx(5f)
            // Worked example: width 1080 px and margin 15 px give (1080 - 30) * 288 / 352 = 302400
            // / 352 = 859 px after integer division. Multiplying first keeps the precision;
            // dividing first would give 1050 / 352 = 2 and a height of only 576.
            val height = (width - margin * 2) * 288 / 352
            params1.height = height
            params2.height = height
            params3.height = height
            params4.height = height
            params5.height = height
            params6.height = height

            params1.setMargins(margin, margin, margin, 0)
            params2.setMargins(margin, 0, margin, 0)
            params3.setMargins(margin, 0, margin, 0)
            params4.setMargins(margin, 0, margin, 0)
            params5.setMargins(margin, 0, margin, 0)
            params6.setMargins(margin, 0, margin, margin)
        }

        // Each view applies the changed height and margins only when its params are reassigned
        // here, since setting layoutParams requests a new layout and changing the object in place
        // does not.
        containerView1.layoutParams = params1
        containerView2.layoutParams = params2
        containerView3.layoutParams = params3
        containerView4.layoutParams = params4
        containerView5.layoutParams = params5
        containerView6.layoutParams = params6
    }
}
