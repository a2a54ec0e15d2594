/*
 * Base screen for recorded device video. Subclasses fetch a history list, initialise, play or
 * pause a segment, and learn of results through the abstract callbacks. Each request runs through
 * RetrofitManager.apiVideoHelper on an IO thread and reports on the main thread. A reply counts as
 * success only when it parses as JSON whose code is "0". Other replies and all errors reach no
 * callback, except a failed init, which retries as play. onDestroy disposes the kept
 * subscriptions.
 */
package com.jaltelio.driver_client.video

import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.model.HistoryVideoModel
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import org.json.JSONException
import org.json.JSONObject

abstract class BaseVideoActivity : BaseActivity() {
    // Every history request is kept in requests as well, so onDestroy disposes any still pending.
    var historyVideo: Disposable? = null
        set(value) { field = value; value?.let { requests.add(it) } }
    private val requests = CompositeDisposable()
    private var cmdStart: Disposable? = null
    private var pauseHistoryVideo: Disposable? = null
    private var resumeHistoryVideo: Disposable? = null
    private val okHttpClient: OkHttpClient by lazy { OkHttpClient() }
    /**
     * Begin time of the last segment sent for init; playHistoryVideo compares against it to choose
     * between init and play.
     */
    private var oldBeginTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent status bar flag exists from KITKAT on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun sendPlayCMD(deviceNo: String, channel: String) {
        // Result and error are both ignored; the subscription is kept only so onDestroy can
        // dispose it.
        cmdStart = RetrofitManager.apiVideoHelper.sendPlayCMD(deviceNo, channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {

            })
    }

    abstract fun showHistory(videoModel: HistoryVideoModel?)
    abstract fun onInitSuccess()
    abstract fun onPlaySuccess()
    abstract fun onPauseSuccess()

    fun getHistoryList(
        deviceNo: String, channel: String,
        beginTimeStr: String, endTimeStr: String
    ) {
        // historyVideo holds only the latest of the history requests. A new list starts its
        // segments afresh, so the next one played is initialised first.
        oldBeginTime = ""
        historyVideo =
                RetrofitManager.apiVideoHelper.getVideoHistory(deviceNo, beginTimeStr, endTimeStr, channel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            showHistory(videoModel = it)
                        }, {
                        })
    }

    /**
     * Only onInitSuccess is called on success; starting playback after a successful init is left
     * to that callback.
     */
    fun initHistoryVideo(
        deviceNo: String,
        channel: String,
        beginTime: String, endTime: String
    ) {
        historyVideo =
                RetrofitManager.apiVideoHelper.initVideoHistory(deviceNo, beginTime, endTime, channel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            try {
                                val json = JSONObject(it)
                                if (json.length() > 0) {
                                    // getString throws JSONException when "code" is absent, and
                                    // the catch below only prints it, so no callback runs.
                                    if (json.getString("code") == "0") {
                                        onInitSuccess()
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }, {

                            // A failed init retries through playHistoryVideo. By then oldBeginTime
                            // already equals beginTime, because it is set right after this request
                            // starts and the error arrives later on the main thread. The retry
                            // therefore sends play rather than another init.
                            playHistoryVideo(deviceNo, channel, beginTime, endTime)
                        })
    }

    fun playHistoryVideo(
        deviceNo: String,
        channel: String,
        beginTime: String, endTime: String
    ) {

        // Example: a first call with beginTime "A" sends init and stores "A", a second call with
        // "A" sends play, and a call with "B" sends init again.
        if (oldBeginTime != beginTime) {
            initHistoryVideo(deviceNo, channel, beginTime, endTime)
            oldBeginTime = beginTime
        } else {
            historyVideo = RetrofitManager.apiVideoHelper.playVideoHistory(deviceNo, channel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        try {
                            val json = JSONObject(it)
                            if (json.length() > 0) {
                                if (json.getString("code") == "0") {
                                    onPlaySuccess()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }, {

                    })
        }
    }

    fun pauseHistoryVideo(deviceNo: String, channel: String) {

        // Pause keeps its own field, so it neither replaces nor joins the history subscription
        // held in requests.
        pauseHistoryVideo = RetrofitManager.apiVideoHelper.pauseVideoHistory(deviceNo, channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    val json = JSONObject(it)
                    if (json.length() > 0) {
                        if (json.getString("code") == "0") {
                            onPauseSuccess()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, {

            })
    }


    override fun onDestroy() {
        super.onDestroy()
        if (cmdStart != null) {
            cmdStart!!.dispose()
        }
        if (historyVideo != null) {
            historyVideo!!.dispose()
        }
        // requests holds every history subscription, so disposing it also covers historyVideo; a
        // second dispose of the same subscription has no further effect.
        requests.dispose()
        if (pauseHistoryVideo != null) {
            pauseHistoryVideo!!.dispose()
        }
        if (resumeHistoryVideo != null) {
            resumeHistoryVideo!!.dispose()
        }
    }

}
