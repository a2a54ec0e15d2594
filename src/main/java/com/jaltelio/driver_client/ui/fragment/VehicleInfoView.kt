/*
 * Shows a bottom popup with a vehicle's live details and lets the user either pick a time range
 * for a track replay or open live or recorded video. onCreate binds the views and renders the
 * constructor's model through showInfo. onShow then polls getInfo every ten seconds, and each
 * successful response goes back through showInfo, which rewrites the labels and reattaches every
 * click handler to the newest model. The trail and playback tabs share one time-range panel, and
 * the category field records which tab opened it, which decides whether tvSearch hands the range
 * to resultCallBack or starts VideoPlayBackActivity. All Rx subscriptions collect in
 * compositeDisposable, which onDismiss disposes.
 */
package com.jaltelio.driver_client.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.model.VehicleInfoModel
import com.jaltelio.driver_client.utils.CommonUtils
import com.jaltelio.driver_client.utils.DateUtils
import com.jaltelio.driver_client.utils.DialogUtil
import com.jaltelio.driver_client.utils.RetrofitManager
import com.jaltelio.driver_client.utils.ScreenUtils
import com.jaltelio.driver_client.video.VideoPlayActivity
import com.jaltelio.driver_client.video.VideoPlayBackActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Description:　车辆详情（带回放）
 */
class VehicleInfoView(context: Context, private val vehicleModel: VehicleInfoModel) : BottomPopupView(context) {

    private var tvAlarm: TextView? = null
    private var tvTime: TextView? = null
    private var tvId: TextView? = null
    private var tvDrum: TextView? = null
    private var tvStatus: TextView? = null
    private var tvCompany: TextView? = null
    private var tvSpeed: TextView? = null
    private var tvMiles: TextView? = null
    private var tvDuration: TextView? = null
    private var tvDrumTime: TextView? = null
    private var tvAddress: TextView? = null
    private var tvService: TextView? = null
    private var tvVideo: TextView? = null
    private var tvTrail: TextView? = null
    private var imageStatus: ImageView? = null
    private var imageStatus1: ImageView? = null
    private var tvOil: TextView? = null
    private var layTrail: LinearLayout? = null
    private var layBack: LinearLayout? = null
    /**
     * Holds the polling loop and every request it starts, so that one dispose in onDismiss cancels
     * them together; once disposed, RxJava disposes anything added later straight away.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Created on first access, which is the first showInfo call whose model has a latitude, so no
     * geocoder is built for a vehicle without coordinates.
     */
    private val geocodeSearch: GeocodeSearch by lazy { GeocodeSearch(context) }
    /**
     * Tracks whether the shared time panel is open; showInfo resyncs it from layBottom's real
     * visibility on every refresh, so the toggles start from what is on screen.
     */
    var isShowBottom = false
    private var layBottom: LinearLayout? = null
    private var tvBack: TextView? = null
    private var layStart: LinearLayout? = null
    private var layEnd: LinearLayout? = null
    private var tvSearch: TextView? = null
    private var tvStartTime: TextView? = null
    private var tvEndTime: TextView? = null
    /**
     * 0 means the panel was last opened from the trail tab and 1 from the playback tab; tvSearch
     * branches on it.
     */
    private var category = 0
    /**
     * Filled only by the time pickers' callbacks; an empty value makes tvSearch show a tip and
     * stop.
     */
    var startTime = ""
    var endTime = ""
    private var deviceNo: String? = null
    /**
     * Receives the chosen range when a search runs in trail mode; it stays null unless
     * setResultCallBack is called, and then the search does nothing.
     */
    private var resultCallBack: ResultCallBack? = null
    private var disposable: Disposable? = null

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * interval(10, 10, SECONDS) waits ten seconds before the first tick, so the first refresh
     * comes about ten seconds after showing; until then the constructor's model stays on screen.
     */
    override fun onShow() {
        super.onShow()
        //每10秒刷新一次车辆信息
        val loop = Observable.interval(10, 10, TimeUnit.SECONDS)
                .subscribe({
                    getInfo()
                },{
                },{

                })
        // Registering the loop is what lets onDismiss stop polling; a subscription left out of the
        // composite would keep ticking after the popup closes.
        addSubscription(loop)
    }

    /**
     * Runs on each polling tick: the request runs on the io scheduler and its result arrives on
     * the main thread, so showInfo may touch views; an unsuccessful model is only logged and
     * errors are swallowed, leaving the last shown values in place.
     */
    private fun getInfo() {
        val map = HashMap<String, String>()
        map["flag"] = "3"
        map["id"] = deviceNo ?: ""
        val subscribe = RetrofitManager.apiHelper.getVehicleInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model: VehicleInfoModel ->
                if (model.success) {
                    showInfo(model)
                } else {
                    Log.d("======", "failure...")
                }
            }) { _: Throwable? -> }
        addSubscription(subscribe)
    }

    override fun onDismiss() {
        // Disposing first cancels the loop and any in-flight request before the view is torn down,
        // so no late response reaches showInfo after dismissal.
        compositeDisposable.dispose()
        super.onDismiss()
        disposable?.dispose()
    }

    override fun onCreate() {
        super.onCreate()
        // Lifts the content 5 dp above the bottom edge; ScreenUtils.dpToPx turns the dp value into
        // pixels for the margin.
        val layoutParams = popupContentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = ScreenUtils.dpToPx(5f)
        tvId = findViewById(R.id.tv_id)
        tvDrum = findViewById(R.id.tv_drum)
        tvStatus = findViewById(R.id.tv_status)
        tvCompany = findViewById(R.id.tv_Company)
        tvSpeed = findViewById(R.id.tv_speed)
        tvMiles = findViewById(R.id.tv_mile)
        tvDuration = findViewById(R.id.tv_duration)
        tvTime = findViewById(R.id.tv_updateTime)
        tvAddress = findViewById(R.id.tv_address)
        tvAlarm = findViewById(R.id.tv_alarm)
        tvDrumTime = findViewById(R.id.tv_drum_time)
        tvService = findViewById(R.id.tv_service)
        tvVideo = findViewById(R.id.tv_video)
        tvOil = findViewById(R.id.tv_oil)
        layTrail = findViewById(R.id.lay_trail)
        layBack = findViewById(R.id.lay_back)
        tvTrail = findViewById(R.id.tv_trail)
        tvBack = findViewById(R.id.tv_back)
        imageStatus1 = findViewById(R.id.img_status_back)
        imageStatus = findViewById(R.id.img_status)

        layBottom = findViewById(R.id.lay_bottom)
        layStart = findViewById(R.id.lay_start)
        layEnd = findViewById(R.id.lay_end)
        tvStartTime = findViewById(R.id.tv_startTime)
        tvEndTime = findViewById(R.id.tv_endTime)
        tvSearch = findViewById(R.id.tv_search)
        // Renders the model passed to the constructor right away, so the popup is filled before
        // the first poll result arrives.
        showInfo(vehicleModel)
    }

    /**
     * The parameter shadows the constructor's field, so every listener set up below captures the
     * model from this call; after a poll refresh, the video and search handlers use the latest
     * data.
     */
    private fun showInfo(vehicleModel: VehicleInfoModel) {
        if (layBottom != null) {
            isShowBottom = layBottom!!.visibility == VISIBLE
        }

        tvService?.text = vehicleModel.data.serviceStatus
        tvAlarm?.text = vehicleModel.data.alarmStatusStr
        val plateNo = vehicleModel.data.plateNo
        val selfNo = vehicleModel.data.selfNo
        // Example: plateNo "A123" with selfNo "7" shows "A123(7)"; an empty selfNo shows just
        // "A123".
        if (TextUtils.isEmpty(selfNo)) {
            tvId!!.text = plateNo
        } else {
            tvId!!.text = "$plateNo($selfNo)"
        }
        tvStatus?.text = vehicleModel.data.onLine
        tvCompany?.text = vehicleModel.data.enterpriseName
        // Null or empty oil values show "--".
        if (vehicleModel.data.remainingOil.isNullOrEmpty()) {
            tvOil?.text = "--"
        } else {
            tvOil?.text = vehicleModel.data.remainingOil
        }
        // A speed that CommonUtils.isDoubleOrFloat accepts gets a "km/h" suffix; any other
        // non-empty text is shown as is, and an empty speed leaves the previous label unchanged.
        val speed = vehicleModel.data.speed
        if (!TextUtils.isEmpty(speed)) {
            if (CommonUtils.isDoubleOrFloat(speed)) {
                tvSpeed?.text = "${speed}km/h"
            } else {
                tvSpeed?.text = speed
            }
        }
        // lastReceiveTime is epoch milliseconds; 0 means no report and shows a placeholder instead
        // of formatting the epoch itself.
        if (vehicleModel.data.lastReceiveTime == 0L) {
            tvTime?.text = "暂无"
        } else {
            tvTime?.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(vehicleModel.data.lastReceiveTime))
        }
        val mileage = vehicleModel.data.mileage
        if (!TextUtils.isEmpty(mileage)) {
            if (CommonUtils.isDoubleOrFloat(mileage)) {
                // Rounds to two places with the default locale, so "12.345" becomes "12.35km".
                tvMiles?.text = String.format("%.2f", mileage.toDouble()) + "km"
            } else {
                tvMiles?.text = mileage
            }
        }
        tvDuration?.text = vehicleModel.data.stopTime
        val drumStatus = vehicleModel.data.drumStatus
        // The drum label shows only for a non-empty status without "-".
        if (!TextUtils.isEmpty(drumStatus) && !drumStatus.contains("-")) {
            tvDrum?.visibility = VISIBLE
        } else {
            tvDrum?.visibility = GONE
        }
        tvDrum?.text = drumStatus
        val duration = vehicleModel.data.duration
        // The duration line is written only when the drum state is exactly forward or reverse
        // rotation; otherwise the previous text stays.
        if (!TextUtils.isEmpty(drumStatus) &&
                ("正转" == drumStatus || "反转" == drumStatus) &&
                !TextUtils.isEmpty(duration)) {
            tvDrumTime?.text = "持续时长$duration"
        }
        // Each refresh resets the trail arrow to its collapsed icon.
        imageStatus?.setImageResource(R.mipmap.arrow_down)

        // Toggles the shared panel and marks trail as the active tab. Because both tabs flip the
        // same isShowBottom, tapping one tab while the panel is open from the other closes it even
        // as category switches.
        layTrail?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isShowBottom) {
                    layBottom?.setVisibility(View.VISIBLE)
                    imageStatus?.setImageResource(R.mipmap.arrow_up);
                    isShowBottom = true;
                }else{
                    layBottom?.setVisibility(View.GONE)
                    imageStatus?.setImageResource(R.mipmap.arrow_down);
                    isShowBottom = false;
                }
                category = 0
                tvTrail?.setTextColor(Color.parseColor("#019CFF"))
                imageStatus1?.setImageResource(R.mipmap.arrow_down)
                // The inactive tab's colour depends on MyApplication.isWhite: dark text on the
                // white theme, white text otherwise.
                tvBack?.setTextColor(if (MyApplication.isWhite) Color.parseColor("#040D2E") else Color.parseColor("#FFFFFF"))
                layBottom?.requestFocus()
            }
        })


        layBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Playback needs video hardware and an online device; a flag of "0" for either
                // shows a tip and leaves the panel and category untouched.
                if (vehicleModel.data.isEnableVideo == "0") {
                    showTip("当前车辆未安装视频监控设备!")
                    return
                }
                if (vehicleModel.data.onLineFlag == "0") {
                    showTip("设备不在线，无法获取视频信息!")
                    return
                }

                if (!isShowBottom) {
                    layBottom?.setVisibility(View.VISIBLE)
                    imageStatus1?.setImageResource(R.mipmap.arrow_up);
                    isShowBottom = true;
                }else{
                    layBottom?.setVisibility(View.GONE)
                    imageStatus1?.setImageResource(R.mipmap.arrow_down);
                    isShowBottom = false;
                }

                // Marks playback as the active tab, so the next search opens VideoPlayBackActivity
                // instead of calling resultCallBack.
                category = 1
                imageStatus?.setImageResource(R.mipmap.arrow_down)
                tvBack?.setTextColor(Color.parseColor("#019CFF"))
                tvTrail?.setTextColor(if (MyApplication.isWhite) Color.parseColor("#040D2E") else Color.parseColor("#FFFFFF"))
                layBottom?.requestFocus()
            }
        })

        layStart?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides the soft keyboard before the picker opens; isRequestFocus(false) keeps the
                // picker from taking focus itself.
                closeInputKeybord(layStart!!)
                val timePopup = XPopup.Builder(context).isRequestFocus(false)
                    .asCustom(TimePopupViewHS2(context, true)) as TimePopupViewHS2?
                timePopup?.setResultCallBack(object : TimePopupViewHS2.ResultCallBack {
                        override fun onResultSure(result: String) {
                            tvStartTime?.setText(result)
                            // The chosen text is kept verbatim; tvSearch later appends ":00" to
                            // it.
                            startTime = result
                        }
                    })
                timePopup?.show()
            }
        })

        layEnd?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInputKeybord(layEnd!!)
                val timePopup = XPopup.Builder(context).isRequestFocus(false)
                    .asCustom(TimePopupViewHS2(context, false)) as TimePopupViewHS2?
                timePopup?.setResultCallBack(object : TimePopupViewHS2.ResultCallBack {
                        override fun onResultSure(result: String) {
                            tvEndTime?.setText(result)
                            endTime = result
                        }

                    })
                timePopup?.show()
            }
        })

        // Checks run in order: start set, end set, then DateUtils.isStartSmallerThanEnd3(start,
        // end); the first failing check shows its tip and stops the search.
        tvSearch?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (startTime.isEmpty()) {
                    showTip("请选择开始时间!")
                    return
                }
                if (endTime.isEmpty()) {
                    showTip("请选择结束时间!")
                    return
                }

                if (!DateUtils.isStartSmallerThanEnd3(startTime, endTime)) {
                    showTip("结束时间应该大于开始时间!")
                    return
                }

                // In trail mode, only the two times go to resultCallBack as "startTime" and
                // "endTime" with ":00" appended, and the popup stays open.
                if (category == 0) {
                    val hashMap = HashMap<String, String>()
                    hashMap["startTime"] = "$startTime:00"
                    hashMap["endTime"] = "$endTime:00"
                    resultCallBack?.onResultSure(hashMap)
                } else {
                    val intent = Intent(context, VideoPlayBackActivity::class.java)
                    intent.putExtra("vehNo", vehicleModel.data.plateNo)
                    intent.putExtra("vehSelfNo", vehicleModel.data.selfNo)
                    intent.putExtra("startTime", "$startTime:00")
                    intent.putExtra("endTime", "$endTime:00")
                    intent.putExtra("deviceNo", vehicleModel.data.deviceNo)
                    context.startActivity(intent)
                    // Closing after the launch disposes the polling loop through onDismiss.
                    dismiss()
                }

            }
        })

        // Live video uses the same two guards as the playback tab, then passes plate, self number
        // and device number to VideoPlayActivity and closes the popup.
        tvVideo?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (vehicleModel.data.isEnableVideo == "0") {
                    showTip("当前车辆未安装视频监控设备!")
                    return
                }
                if (vehicleModel.data.onLineFlag == "0") {
                    showTip("设备不在线，无法获取视频信息!")
                    return
                }

                val intent = Intent(context, VideoPlayActivity::class.java)
                intent.putExtra("vehNo", vehicleModel.data.plateNo)
                intent.putExtra("vehSelfNo", vehicleModel.data.selfNo)
                intent.putExtra("deviceNo", vehicleModel.data.deviceNo)
                context.startActivity(intent)
                dismiss()
            }
        })

        //获取设备地址信息
        val lat = vehicleModel.data.point.lat
        // Reverse geocoding runs only when a latitude is present; without one, the address label
        // keeps its previous text.
        if(!lat.isNullOrEmpty()){

            val latitude = vehicleModel.data.point.lat.toDouble()
            val longitude = vehicleModel.data.point.lng.toDouble()
            val point: LatLonPoint = LatLonPoint(latitude, longitude)
            // The listener is replaced on every refresh, so only the newest callback writes the
            // address; a null result leaves the label unchanged.
            geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                    if (regeocodeResult != null) {
                        tvAddress?.text = regeocodeResult.regeocodeAddress.formatAddress
                    }
                }

                override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {}
            });
            //异步查询
            val query = RegeocodeQuery(point, 300f, GeocodeSearch.AMAP);
            // Queries addresses within 300 metres in AMap's coordinate system; the answer arrives
            // later in onRegeocodeSearched.
            geocodeSearch.getFromLocationAsyn(query)
        }

    }

    /**
     * Shows a one-button dialog whose two callbacks do nothing, so it just informs the user.
     */
    private fun showTip(tip:String) {
        DialogUtil.showTipDialog(context, tip, "我知道了", {}, {})
    }

    /**
     * Uses the view's window token to close any soft keyboard open in that window.
     */
    fun closeInputKeybord(view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


    override fun getImplLayoutId(): Int {
        return R.layout.popup_vehicle_info_new
    }

    /**
     * Must be set for trail searches to have any effect.
     */
    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.resultCallBack = resultCallBack
    }

    /**
     * Implemented by the caller to receive the replay range as a map with "startTime" and
     * "endTime" keys.
     */
    interface ResultCallBack {
        fun onResultSure(result: HashMap<String, String>)
    }


}
