/*
 * Plays back recorded video for one vehicle device, one channel at a time, in a TXLivePlayer view
 * with a list of recorded segments beneath it. Choosing a channel clears the list and asks for
 * that channel's segment list for the time window passed in the intent; the base class's
 * showHistory override fills the list. Tapping a segment, the play button or refresh always
 * follows the same order: first ask for the segment with playHistoryVideo, then open the device
 * and channel stream with startPlay. Each item's tag and isPlaying fields, together with
 * currentItem and lastBeginTime, are the shared state that the list rows and the player buttons
 * both read and rewrite. Rotating to landscape serves as full screen and changes the layout when
 * the configuration change arrives.
 */
package com.jaltelio.driver_client.video

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.model.ChannelModel
import com.jaltelio.driver_client.model.HistoryDataModel
import com.jaltelio.driver_client.model.HistoryVideoModel
import com.jaltelio.driver_client.model.VideoItem
import com.jaltelio.driver_client.utils.RetrofitManager
import com.jaltelio.driver_client.utils.ScreenUtils
import com.jaltelio.driver_client.utils.StringUtils
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Works with BaseVideoActivity through its request helpers (getHistoryList, playHistoryVideo,
 * pauseHistoryVideo) and through the callbacks it overrides here.
 */
class VideoPlayBackActivity : BaseVideoActivity() {
    /**
     * The segment the user last picked, from the list or kept through refresh and play. Null until
     * a pick and again after each channel change, and both buttons refuse to act while it is null.
     */
    var currentItem: VideoItem? = null
    private var isPlaying = false
    private var startTime = ""
    private var endTime = ""
    var deviceNo = ""
    /**
     * Channel number as a string, "1" to "6", set only by the radio group. It is sent with every
     * request and forms the end of the stream path.
     */
    var channel = "1"
    private var vehNo = ""
    private var vehSelfNo = ""

    /**
     * Lazy, so the player is built with this activity as its context on first use, inside
     * initShowDefaultView.
     */
    val mLivePlayer: TXLivePlayer by lazy { TXLivePlayer(this) }
    private val mGSon: Gson by lazy { Gson() }
    /**
     * Mirrors player events in the overlay views only: it changes no item flags and none of the
     * selection state.
     */
    private val playListener = object : ITXLivePlayListener {
        override fun onPlayEvent(event: Int, param: Bundle?) {
            when (event) {
                TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                    findViewById<LinearLayout>(R.id.lay_loading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lay_refresh).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgPlay).setImageResource(R.mipmap.img_video_stop)
                }
                // On a dropped stream only the play icon resets; the list row can still show its
                // stop icon.
                TXLiveConstants.PLAY_ERR_NET_DISCONNECT -> {
                    findViewById<ImageView>(R.id.imgPlay).setImageResource(R.mipmap.img_video_start)
                }
                TXLiveConstants.PLAY_EVT_PLAY_LOADING -> {
                    findViewById<LinearLayout>(R.id.lay_loading).visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

        override fun onNetStatus(status: Bundle?) {

        }
    }

    /**
     * The one list behind the adapter. The channel listener, the buttons and showHistory all
     * change it in place, then call notifyDataSetChanged.
     */
    private val historyList = ArrayList<VideoItem>()
    private val adapter: HistoryVideoAdapter by lazy { HistoryVideoAdapter(historyList) }

    /**
     * Renders each segment row and handles taps on the row's state icon. The tap handler writes
     * the activity's selection fields directly, which is why this is an inner class.
     */
    inner class HistoryVideoAdapter(var list: List<VideoItem>) : BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.item_video_history, list) {
        override fun convert(helper: BaseViewHolder, item: VideoItem) {
            val time = helper.getView<TextView>(R.id.videoTime)
            val size = helper.getView<TextView>(R.id.videoSize)
            val state = helper.getView<ImageView>(R.id.videoState)
            time!!.text = item.getTime()
            size!!.text = item.getSize()
            // tag 1 marks the selected segment (blue time text), tag 0 the others. The icon
            // depends on isPlaying, and an unselected paused row uses a different start icon from
            // a selected paused one.
            if (item.tag == 0) {
                time.setTextColor(Color.parseColor("#333333"))
                if (item.isPlaying) {
                    state.setBackgroundResource(R.mipmap.video_history_stop)
                } else {
                    state.setBackgroundResource(R.mipmap.video_history_start)
                }
            } else {
                time.setTextColor(Color.parseColor("#1F84EF"))
                if (item.isPlaying) {
                    state.setBackgroundResource(R.mipmap.video_history_stop)
                } else {
                    state.setBackgroundResource(R.mipmap.img_video_started)
                }
            }
            // A tap compares beginTime with lastBeginTime, so a segment is identified by its start
            // time alone, not by object identity.
            state.setOnClickListener {
                currentItem = item
                currentBegin = item.beginTime
                currentEnd = item.endTime
                // New segment: every row in mData, the adapter's backing list, is cleared before
                // the tapped one is marked, so at most one row ends with tag 1 and isPlaying true.
                if (item.beginTime != lastBeginTime) {
                    for (mItem in mData) {
                        mItem.tag = 0
                        mItem.isPlaying = false
                    }
                    item.tag = 1
                    // Stops the previous stream before the new request. The true argument asks the
                    // player to clear the last shown frame.
                    mLivePlayer.stopPlay(true)
                    lastBeginTime = item.beginTime
                    playHistoryVideo(deviceNo, channel, item.beginTime, item.endTime)
                    item.isPlaying = true
                    // The path holds only a leading 0, the device number and the channel: device
                    // 123 on channel 2 ends in 0123-2. The segment is therefore chosen by the
                    // playHistoryVideo call just before, not by the URL.
                    val url = "http://video-host.example:7777/history/0" + deviceNo + "-" + channel
                    mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV)

                } else {
                    // Same segment again: toggles it. Pausing only asks the server to pause and
                    // leaves the player open. Resuming requests the segment again and restarts the
                    // stream.
                    if (item.isPlaying) {
                        pauseHistoryVideo(deviceNo, channel)
                        item.isPlaying = false
                        findViewById<ImageView>(R.id.imgPlay).setImageResource(R.mipmap.img_video_start)
                    } else {
                        playHistoryVideo(deviceNo, channel, item.beginTime, item.endTime)
                        item.isPlaying = true
                        val url = "http://video-host.example:7777/history/0" + deviceNo + "-" + channel
                        mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                    }
                }
                notifyDataSetChanged()

            }
        }

    }

    /**
     * Start time of the segment last loaded from a list tap. It decides between switching and
     * toggling, and is reset to empty on channel change so the next tap counts as new.
     */
    var lastBeginTime = ""
    private var channelNames: Disposable? = null
    /**
     * currentBegin and currentEnd copy the tapped segment's times. The refresh button checks them
     * before replaying.
     */
    var currentBegin = ""
    var currentEnd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared again in onDestroy, so the screen stays on only while this activity lives.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_video_play_back)
        initShowDefaultView()
    }

    private fun initShowDefaultView() {
        // All extras but the self number must be present. A missing one makes the assignment to a
        // non-null property throw.
        vehNo = intent.getStringExtra("vehNo")
        vehSelfNo = intent.getStringExtra("vehSelfNo") ?: ""
        startTime = intent.getStringExtra("startTime")
        endTime = intent.getStringExtra("endTime")
        deviceNo = intent.getStringExtra("deviceNo")
        findViewById<TextView>(R.id.tv_title).text = "视频回放"
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }
        mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)

        if (TextUtils.isEmpty(vehSelfNo)) {
            findViewById<TextView>(R.id.tvVehNo).text = vehNo
        } else {
            findViewById<TextView>(R.id.tvVehNo).text = "$vehNo |$vehSelfNo"
        }

        getChannelNamesFromDeviceNo(deviceNo)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // On each channel change the selection, the list and any pending history request are
        // dropped before the new list is asked for. This keeps an earlier channel's segments from
        // mixing in.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbCh1 -> channel = "1"
                R.id.rbCh2 -> channel = "2"
                R.id.rbCh3 -> channel = "3"
                R.id.rbCh4 -> channel = "4"
                R.id.rbCh5 -> channel = "5"
                R.id.rbCh6 -> channel = "6"
            }
            currentItem = null
            lastBeginTime = ""
            historyList.clear()
            // Whatever historyVideo holds is disposed if it is non-null, before the new
            // channel's list is requested.
            historyVideo?.dispose()
            adapter.notifyDataSetChanged()
            getHistoryList(deviceNo, channel, startTime, endTime)
        }
        // Set after the listener is attached so that this check runs through it and loads channel
        // 1's list.
        findViewById<RadioGroup>(R.id.radioGroup).check(R.id.rbCh1)
        mLivePlayer.setPlayerView(findViewById(R.id.tXCloudVideoView))
        mLivePlayer.setPlayListener(playListener)
        findViewById<ImageView>(R.id.imgFull).setOnClickListener {
            setFullScreen(!isFullScreen())
        }

        // Replays the selected segment from its start: it marks only the rows sharing
        // currentItem's beginTime as selected and playing, then requests the segment and reopens
        // the stream.
        findViewById<ImageView>(R.id.imgRefresh).setOnClickListener {
            if (isPlaying) return@setOnClickListener
            if (currentItem == null) {
                "请先选择播放的视频段".toast(this)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(currentBegin) || TextUtils.isEmpty(currentEnd)) {
                "请先选择播放的视频段".toast(this)
                return@setOnClickListener
            }

            for (item in historyList) {
                if (currentItem!!.beginTime == item.beginTime) {
                    item.tag = 1
                    item.isPlaying = true
                } else {
                    item.tag = 0
                    item.isPlaying = false
                }
            }
            // The false argument keeps the last frame on screen while the stream restarts.
            mLivePlayer.stopPlay(false)
            playHistoryVideo(deviceNo, channel, currentBegin, currentEnd)
            val url = "http://video-host.example:7777/history/0" + deviceNo + "-" + channel
            mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV)
            adapter.notifyDataSetChanged()
        }

        // Toggles the selected segment by its isPlaying flag. Pausing clears the flag only on rows
        // matching currentItem and leaves the other rows' flags as they were. Playing sets the
        // flag on those rows and clears it on all the others.
        findViewById<ImageView>(R.id.imgPlay).setOnClickListener {

            if (currentItem == null) {
                "请先选择播放的视频段".toast(this)
                return@setOnClickListener
            }

            if (currentItem!!.isPlaying) {
                for (item in historyList) {
                    if (currentItem!!.beginTime == item.beginTime) {
                        item.tag = 1
                        item.isPlaying = false
                    } else {
                        item.tag = 0
                    }
                }
                findViewById<ImageView>(R.id.imgPlay).setImageResource(R.mipmap.img_video_start)
                pauseHistoryVideo(deviceNo, channel)
            } else {
                for (item in historyList) {
                    if (currentItem!!.beginTime == item.beginTime) {
                        item.tag = 1
                        item.isPlaying = true
                    } else {
                        item.tag = 0
                        item.isPlaying = false
                    }
                }
                playHistoryVideo(deviceNo, channel, currentItem!!.beginTime, currentItem!!.endTime)
                val url = "http://video-host.example:7777/history/0" + deviceNo + "-" + channel
                mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV)
                findViewById<ImageView>(R.id.imgPlay).setImageResource(R.mipmap.img_video_stop)
            }
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Runs the channel-names request on the io scheduler and delivers the result on the main
     * thread. Failures are only printed. The Disposable is kept so onDestroy can cancel it.
     */
    @SuppressLint("CheckResult")
    private fun getChannelNamesFromDeviceNo(deviceNo: String) {
        channelNames = RetrofitManager.apiHelper
                .getChannelNamesFromDeviceNo(deviceNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { model ->
                    showChannels(model)
                }, Consumer {
                    it.printStackTrace()
                })
    }

    /**
     * Does nothing unless success is set. The names string is split into a list whose first four
     * entries label channels 1 to 4. Entries five and six are used, and those buttons shown, only
     * when channelNumber is 6. Any other count hides channels 5 and 6.
     */
    fun showChannels(model: ChannelModel) {
        if (model.success) {
            val names = model.data.channelNames
            val current = model.data.channelNumber
            val list = StringUtils.stringToList(names)
            if (list != null && !list.isEmpty()) {
                findViewById<RadioButton>(R.id.rbCh1).text = list[0]
                findViewById<RadioButton>(R.id.rbCh2).text = list[1]
                findViewById<RadioButton>(R.id.rbCh3).text = list[2]
                findViewById<RadioButton>(R.id.rbCh4).text = list[3]
            }
            if (current == 6) {
                findViewById<RadioButton>(R.id.rbCh5).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.rbCh6).visibility = View.VISIBLE
                if (list != null && !list.isEmpty()) {
                    findViewById<RadioButton>(R.id.rbCh5).text = list[4]
                    findViewById<RadioButton>(R.id.rbCh6).text = list[5]
                }
            } else {
                findViewById<RadioButton>(R.id.rbCh5).visibility = View.GONE
                findViewById<RadioButton>(R.id.rbCh6).visibility = View.GONE
            }
        }
    }

    /**
     * Reads the orientation the configuration reports now, not the one requested, so it changes
     * only after the rotation has happened.
     */
    fun isFullScreen(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Requests the orientation and turns the render rotation to match. If that orientation is
     * already requested, nothing changes. The layout updates later, in onConfigurationChanged.
     */
    fun setFullScreen(isFull: Boolean) {
        if (isFull) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                findViewById<TXCloudVideoView>(R.id.tXCloudVideoView).setRenderRotation(TXLiveConstants.RENDER_ROTATION_LANDSCAPE)
            }
        } else {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<TXCloudVideoView>(R.id.tXCloudVideoView).setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT)
            }
        }
    }

    /**
     * Reads the orientation from resources rather than newConfig. Orientations other than
     * landscape and portrait leave the layout as it is.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initHalfFullState(true)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initHalfFullState(false)
        }
    }

    private fun initHalfFullState(isFull: Boolean) {
        setVideoViewLayout(isFull)
        showFullScreen(isFull)
    }

    private fun showFullScreen(isFullScreen: Boolean) {
        if (isFullScreen) {
            findViewById<ImageView>(R.id.imgFull).setImageResource(R.mipmap.img_video_min)
            findViewById<View>(R.id.title_bar).visibility = View.GONE
            hideNavigationBar()
            findViewById<ImageView>(R.id.imgRefresh).visibility = View.GONE
            findViewById<ImageView>(R.id.imgPlay).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imgFull).setImageResource(R.mipmap.img_video_max)
            findViewById<View>(R.id.title_bar).visibility = View.VISIBLE
            showNavigationBar()
            findViewById<ImageView>(R.id.imgRefresh).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgPlay).visibility = View.VISIBLE
        }
    }

    /**
     * Despite the names, this method and hideNavigationBar set only status-bar and layout flags.
     * Neither sets SYSTEM_UI_FLAG_HIDE_NAVIGATION.
     */
    private fun showNavigationBar() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   //状态栏保持显示，内容延伸到状态栏下
        decorView.systemUiVisibility = uiOptions
    }

    private fun hideNavigationBar() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN   //隐藏状态栏
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Landscape lets the video container fill the parent; portrait fixes it at 220dp, converted to
     * pixels. Margins are zero in both.
     */
    private fun setVideoViewLayout(isFull: Boolean) {
        findViewById<RelativeLayout>(R.id.containerView).layoutParams.apply {
            val params = this as RelativeLayout.LayoutParams
            if (isFull) {
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT
                params.setMargins(0, 0, 0, 0)
            } else {
                params.height = ScreenUtils.dpToPx(220F)
                params.setMargins(0, 0, 0, 0)
            }
        }.also {
            // The changed params are assigned back through the layoutParams setter, which asks the
            // view to lay itself out again.
            findViewById<RelativeLayout>(R.id.containerView).layoutParams = it
        }
    }

    /**
     * Parses data with Gson into HistoryDataModel and replaces the list with its items.
     */
    override fun showHistory(videoModel: HistoryVideoModel?) {
        videoModel?.apply {
            data?.apply {
                val items = mGSon.fromJson<HistoryDataModel>(this, HistoryDataModel::class.java).items
                // An empty or missing result returns before clearing. After a channel change the
                // list is already empty, so it stays empty.
                if (items.isNullOrEmpty()) return
                historyList.clear()
                historyList.addAll(items)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onInitSuccess() {

    }

    override fun onPlaySuccess() {

    }

    override fun onPauseSuccess() {

    }

    /**
     * In landscape, back first returns to portrait. Only a back press in portrait leaves the
     * activity.
     */
    override fun onBackPressed() {
        if (isFullScreen()) {
            setFullScreen(!isFullScreen())
        } else super.onBackPressed()
    }

    /**
     * Cancels the channel-names request if it is still pending, releases the screen-on flag, stops
     * the player and then destroys its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        channelNames?.dispose()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mLivePlayer.stopPlay(false)
        findViewById<TXCloudVideoView>(R.id.tXCloudVideoView).onDestroy()
    }
}
